/*
 * Exercises the promotion dialogs and the launch-time fetches under Robolectric. Tests write
 * promotion data into the "PrApps_BubbleAdventure" shared preferences, show a dialog and read back
 * the store link its picture opens. The data alternates picture URLs and "id=" app ids, separated
 * by "@__@". The network test instead checks the stored data, the cache and a level update after a
 * launch with no network, while a local GameServer holds the files.
 */
package com.galravo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.galravo.bubbleshooter.GameDriver;
import com.galravo.bubbleshooter.R;
import com.galravo.server.GameServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/** The branches the promotion dialogs and the server fetches rest on. */
public class PromotionTest extends GameDriver {
	/**
	 * A real image, copied into the cache under each promoted URL so the dialog treats that
	 * picture as cached; the path is relative to the working directory.
	 */
	private static final String PICTURE = "stubs/server/pr/promo1.png";
	private GameServer server;

	/**
	 * Runs after every test, failing ones too, so port 8642 is free again; server stays null in
	 * tests that never start one.
	 */
	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	private SharedPreferences promotion() {
		return activity.getSharedPreferences("PrApps_BubbleAdventure", 0);
	}

	/** Taps the latest dialog's picture and answers the store link it opened. */
	private String tapPicture() {
		ShadowDialog.getLatestDialog().findViewById(R.id.imgPrGame).performClick();
		// The click starts an activity, and its data URI is the market link the picture leads to.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	/** Empty data, an odd count, or a picture not cached: the exit dialog promotes the cookie star. */
	@Test
	public void exitDialogFallsBackToCookieStar() {
		launch();
		// No data at all, three fields (an odd count), and one full pair whose picture was never
		// cached.
		String[] cases = { "", "http://x/a.png@__@id=com.example.a@__@http://x/b.png",
				"http://x/a.png@__@id=com.example.a" };
		for (String data : cases) {
			promotion().edit().putString(InternalPrDialog.PR_DATA_INTERSTITIAL, data).commit();
			assertTrue(new InterstitialPrDialog(activity).ShowDialogInterstitialExit());
			assertEquals(data, "market://details?id=com.galravo.cookiestar", tapPicture());
		}
	}

	/** A promoted app already installed is offered by neither promotion dialog. */
	@Test
	public void installedAppIsNotPromoted() throws Exception {
		launch();
		File cache = Helper.getCacheDir(activity);
		// Both pictures are cached, so only the installed check can rule out an entry.
		for (String url : new String[] { "http://x/1.png", "http://x/2.png" })
			Files.copy(Paths.get(PICTURE), Helper.cacheFile(cache, url).toPath());
		promotion().edit().putString(InternalPrDialog.PR_DATA_INTERSTITIAL,
				"http://x/1.png@__@id=com.example.one@__@http://x/2.png@__@id=com.example.two").commit();
		install("com.example.one");

		assertTrue(new InterstitialPrDialog(activity).ShowDialogInterstitialExit());
		assertEquals("market://details?id=com.example.two", tapPicture());
		// The inside dialog reads the same data and skips the same installed app.
		new InterstitialInsideDialog(activity).ShowDialogInterstitialExit();
		assertEquals("market://details?id=com.example.two", tapPicture());

		install("com.example.two");
		// With both apps installed the inside dialog shows nothing, so the latest dialog stays the
		// one from before.
		Dialog last = ShadowDialog.getLatestDialog();
		new InterstitialInsideDialog(activity).ShowDialogInterstitialExit();
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	/** No network: the launch's promotion and level fetches change nothing, though the server has both. */
	@Test
	public void noNetworkFetchesNothing() throws Exception {
		server = GameServer.start(8642);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Threads alive before launch, so the joins below wait only on threads the launch started.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		launch();
		assertFalse(GameHelper.isHaveNetwork(activity));
		// Unnamed Java threads are named "Thread-N"; waiting up to 5 seconds on each lets any
		// fetch finish before the checks.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(5000);
		idle();
		// Nothing stored, nothing cached and no level 5 update: each fetch gave up for lack of
		// network.
		assertEquals("", promotion().getString(InternalPrDialog.PR_DATA_INTERSTITIAL, ""));
		assertEquals(0, Helper.getCacheDir(activity).list().length);
		assertEquals("", activity.readUpdateLevel(5));
	}
}
