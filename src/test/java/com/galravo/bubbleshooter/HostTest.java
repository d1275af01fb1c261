package com.galravo.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.badlogic.gdx.math.MathUtils;
import com.galravo.server.GameServer;
import com.galravo.util.Helper;
import com.galravo.util.InternalPrDialog;
import com.galravo.util.InterstitialPrDialog;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The exit dialogs, rating, more apps, ads and promotion data, each from PikachuActivity. */
public class HostTest extends GameDriver {
	private static final String STORE = "market://details?id=com.galravo.bubbleshooter";
	private GameServer server;
	private final String proxyPort = System.getProperty("http.proxyPort");

	@After
	public void stopServer() {
		System.setProperty("http.proxyPort", proxyPort);
		if (server != null)
			server.stop();
	}

	private SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(name, 0);
	}

	/** The address of the page the activity opened last, or null. */
	private String opened() {
		Intent i = shadowOf(activity).getNextStartedActivity();
		return i == null ? null : i.getDataString();
	}

	/** Launches with the game's server up, also as the proxy to the logo's host, and waits for the promotion data. */
	private String launchAndFetchPromotion() throws Exception {
		server = GameServer.start(8642);
		System.setProperty("http.proxyPort", "8642");
		launch();
		await(() -> !prefs("PrApps_BubbleAdventure").getString(InternalPrDialog.PR_DATA_INTERSTITIAL, "").isEmpty());
		return prefs("PrApps_BubbleAdventure").getString(InternalPrDialog.PR_DATA_INTERSTITIAL, "");
	}

	/** Launch fetches the promotion list, its pictures and the logo, which opens the developer's page. */
	@Test
	public void launchFetchesPromotionPicturesAndLogo() throws Exception {
		String[] items = launchAndFetchPromotion().split("@__@");
		assertEquals(6, items.length);
		assertEquals("http://127.0.0.1:8642/pr/promo1.png", items[0]);
		assertEquals("id=com.example.promo.one", items[1]);
		File cache = Helper.getCacheDir(activity);
		assertEquals(4, cache.list().length);
		for (int i = 0; i < items.length; i += 2)
			assertNotNull(items[i], Helper.getBitmapFromUrl(cache, items[i]));
		assertNotNull(Helper.getBitmapFromUrl(cache, "http://promo.example/logo/pr_logo.jpg"));

		for (int i = 1; i < items.length; i += 2)
			install(items[i].substring(3));
		install("com.galravo.cookiestar");
		// With every promoted app installed, the seed makes the exit dialog (1 in 4 plain) show the logo.
		Dialog d = null;
		for (int i = 0; i < 50 && (d == null || d instanceof AlertDialog); i++) {
			MathUtils.random.setSeed(4096);
			activity.showRateDialog();
			idle();
			d = ShadowDialog.getLatestDialog();
		}
		d.findViewById(R.id.imgPrGame).performClick();
		assertEquals("market://developer?id=ExampleDev", opened());
	}

	/** Plain exit dialog: the back key opens an exit dialog; No stays, Rate opens the store, Yes ends. */
	@Test
	public void exitConfirmDialogNoRateYes() {
		launch();
		activity.showRateDialog();
		idle();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		shown.dismiss();

		InternalPrDialog plain = (InternalPrDialog) field(activity, "internalPrDialog");
		int[] buttons = { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE };
		for (int button : buttons) {
			plain.ShowDialogConfirmExit();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			d.getButton(button).performClick();
			idle();
			assertFalse(d.isShowing());
			assertEquals(button == AlertDialog.BUTTON_NEUTRAL ? STORE : null, opened());
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, activity.isFinishing());
		}
	}

	/** Promotion exit dialog with the fetched data: picture opens its app and counts; No, Rate, Yes. */
	@Test
	public void promotionExitDialogPictureNoRateYes() throws Exception {
		launchAndFetchPromotion();
		Dialog d = showPromotionExit();
		ImageView picture = d.findViewById(R.id.imgPrGame);
		assertNotNull(picture.getDrawable());
		picture.performClick();
		String page = opened();
		assertTrue(page, page.startsWith("market://details?id=com.example.promo."));
		String link = page.substring(page.indexOf('?') + 1);
		assertEquals(1, prefs(link).getInt(link, -1));

		d.findViewById(R.id.btnNo).performClick();
		assertFalse(d.isShowing());
		assertFalse(activity.isFinishing());

		showPromotionExit().findViewById(R.id.btnRateApp).performClick();
		assertEquals(STORE, opened());
		assertFalse(activity.isFinishing());

		showPromotionExit().findViewById(R.id.btnYes).performClick();
		assertTrue(activity.isFinishing());
	}

	private Dialog showPromotionExit() {
		assertTrue(new InterstitialPrDialog(activity).ShowDialogInterstitialExit());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/** Rating: with a network, the store page and "dontshowagain"; without, a toast only. */
	@Test
	public void rateOpensStoreAndSavesFlagOnlyOnline() {
		launch();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.gotoApp();
		idle();
		assertEquals("Error with Connection: No Connection Found!", ShadowToast.getTextOfLatestToast());
		assertNull(opened());
		assertFalse(prefs("Settings").contains("dontshowagain"));

		shadowOf(cm).setActiveNetworkInfo(online);
		activity.gotoApp();
		idle();
		assertEquals(STORE, opened());
		assertTrue(prefs("Settings").getBoolean("dontshowagain", false));
	}

	/** More apps: the developer's store page, the web page when no store app, a toast when neither. */
	@Test
	public void moreAppsStoreThenWebThenToast() {
		launch();
		activity.moreApp();
		assertEquals("market://developer?id=ExampleDev", opened());

		shadowOf(activity.getApplication()).checkActivities(true);
		activity.moreApp();
		assertNull(opened());
		assertEquals("Could not open Android market, please install the market app.",
				ShadowToast.getTextOfLatestToast());

		String web = "https://play.google.com/store/apps/developer?id=ExampleDev";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		activity.moreApp();
		assertEquals(web, opened());
	}

	/** showAds hides and shows the banner. */
	@Test
	public void showAdsHidesAndShowsBanner() {
		launch();
		activity.showAds(false);
		idle();
		assertEquals(View.GONE, activity.adView.getVisibility());
		activity.showAds(true);
		idle();
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
	}

	/** No interstitial on the second launch; from the third, every third call, reloaded after. */
	@Test
	public void smartWallFromThirdLaunchEveryThirdCall() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit()
				.putInt("launch_count", 1).commit();
		launch();
		InterstitialAd ad = (InterstitialAd) field(activity, "interstitial");
		for (int call = 0; call < 3; call++)
			activity.showSmartWall();
		idle();
		assertEquals(0, ad.getShowCount());
		assertFalse(prefs("Settings").contains("PlayAdvCount"));

		launch();
		ad = (InterstitialAd) field(activity, "interstitial");
		for (int call = 1; call <= 6; call++) {
			activity.showSmartWall();
			idle();
			assertEquals(call / 3, ad.getShowCount());
			assertEquals(call % 3, prefs("Settings").getInt("PlayAdvCount", -1));
		}
		assertEquals(3, ad.getLoadCount());
		assertTrue(ad.isLoaded());
	}
}
