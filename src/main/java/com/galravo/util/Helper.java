package com.galravo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.galravo.bubbleshooter.Constants;

import java.io.File;
import java.util.List;

/**
 * Display size, the promotion picture cache and the store pages.
 */
public class Helper {
	public static int displayWidth;
	public static int displayHeight;
	public static float displayScale = 1;

	private static final String DEVELOPER = "id=ExampleDev";

	public static void initSizeParam(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		displayScale = metrics.density;
	}

	/**
	 * Scales each control's fixed size, given for a 640x960 layout, to the display; sizes such
	 * as MATCH_PARENT and WRAP_CONTENT are kept.
	 */
	public static void resizeControls(List<View> controls, Activity activity) {
		for (View control : controls) {
			LayoutParams params = control.getLayoutParams();
			if (params.width > 0)
				params.width = (int) (params.width * displayWidth / 640 / displayScale);
			if (params.height > 0)
				params.height = (int) (params.height * displayHeight / 960 / displayScale);
			control.setLayoutParams(params);
		}
	}

	public static File getCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), Constants.INTERNAL_PR_CACHE_FOLDER);
		dir.mkdirs();
		return dir;
	}

	/** The file a picture's URL is cached in. */
	static File cacheFile(File cacheDir, String url) {
		return new File(cacheDir, url.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	/**
	 * The cached picture of the URL, or null when it was not downloaded; never goes to the network.
	 */
	public static Bitmap getBitmapFromUrl(File cacheDir, String url) {
		File file = cacheFile(cacheDir, url);
		if (!file.isFile())
			return null;
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** A link "id=PACKAGE" is available while that package is not installed. */
	public static boolean isPrLinkAvailable(Context context, String link) {
		if (!link.startsWith("id="))
			return false;
		try {
			context.getPackageManager().getPackageInfo(link.substring(3), 0);
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	/** This app's store page. */
	public static void gotoApp(Activity activity) {
		gotoApp(activity, "id=" + activity.getPackageName());
	}

	public static void gotoApp(Activity activity, String link) {
		openStore(activity, "market://details?" + link,
				"https://play.google.com/store/apps/details?" + link);
	}

	/** The developer's store page. */
	public static void moreApp(Activity activity) {
		openStore(activity, "market://developer?" + DEVELOPER,
				"https://play.google.com/store/apps/developer?" + DEVELOPER);
	}

	/** Opens the store app's page, else the web page, else says neither could be opened. */
	private static void openStore(Activity activity, String marketUri, String webUri) {
		if (!startView(activity, marketUri) && !startView(activity, webUri))
			Toast.makeText(activity, "Could not open Android market, please install the market app.",
					Toast.LENGTH_SHORT).show();
	}

	private static boolean startView(Activity activity, String uri) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
