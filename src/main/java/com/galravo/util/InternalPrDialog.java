package com.galravo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.galravo.bubbleshooter.Constants;
import com.galravo.bubbleshooter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Fetches the promotion data, its pictures and the developer's logo, and shows the plain exit
 * dialog. The data, "imageUrl@__@link@__@imageUrl@__@link...", is kept in the
 * Constants.INTERNAL_PR_SHARE_PREF preferences under PR_DATA_INTERSTITIAL; server path
 * pr/INTERNAL_PR_APP_ID.txt.
 */
public class InternalPrDialog {
	private static final String TAG = "InternalPrDialog";
	public static final String PR_DATA_INTERSTITIAL = Constants.INTERNAL_PR_DATA;
	// The developer's logo, which InterstitialPrDialog offers when no promoted app is available.
	private static final String LOGO_URL = "http://promo.example/logo/pr_logo.jpg";

	private final Activity parentActivity;

	public InternalPrDialog(Activity _parentActivity) {
		parentActivity = _parentActivity;
	}

	/** Fetches the data, its pictures and the logo, off the UI thread; keeps the old data on failure. */
	public void initConfirmDialog() {
		final Context context = parentActivity.getApplicationContext();
		final String url = parentActivity.getString(R.string.game_server) + "pr/"
				+ Constants.INTERNAL_PR_APP_ID + ".txt";
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!GameHelper.isHaveNetwork(context)) {
					Log.i(TAG, "promotion data not fetched: no network");
					return;
				}
				String data;
				try {
					data = new String(GameHelper.download(url), "UTF-8").trim();
				} catch (IOException e) {
					Log.w(TAG, "promotion data not fetched: " + e);
					return;
				}
				File cacheDir = Helper.getCacheDir(context);
				String[] items = data.split(Constants.INTERNAL_PR_SEPARATOR);
				for (int i = 0; i < items.length; i += 2)
					cachePicture(cacheDir, items[i]);
				cachePicture(cacheDir, LOGO_URL);
				context.getSharedPreferences(Constants.INTERNAL_PR_SHARE_PREF, Context.MODE_PRIVATE).edit()
						.putString(PR_DATA_INTERSTITIAL, data).commit();
			}
		}).start();
	}

	/** Downloads a picture into the cache once; an empty URL or a failure leaves nothing. */
	private static void cachePicture(File cacheDir, String url) {
		File file = Helper.cacheFile(cacheDir, url);
		if (url.isEmpty() || file.isFile())
			return;
		try {
			byte[] picture = GameHelper.download(url);
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(picture);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "promotion picture " + url + " not fetched: " + e);
		}
	}

	/** Yes ends the activity, No closes the dialog, Rate opens this app's store page. */
	public void ShowDialogConfirmExit() {
		new AlertDialog.Builder(parentActivity)
				.setTitle(R.string.app_name)
				.setMessage("Do you want to exit the game?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						parentActivity.finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNeutralButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Helper.gotoApp(parentActivity);
					}
				})
				.show();
	}
}
