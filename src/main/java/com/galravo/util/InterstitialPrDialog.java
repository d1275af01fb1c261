/*
 * Builds and shows a full-height exit dialog that promotes another app before the host activity
 * closes. It reads a separator-joined list of image-url and link pairs from shared preferences and
 * keeps the pairs whose link passes an availability check. It then picks one at random and falls
 * back to a bundled image and fixed link when the data is empty, the image fails to load or
 * parsing throws. Tapping the image counts clicks per link when a network is present and then
 * opens that link. The boolean result tells the caller whether the dialog was shown.
 */
package com.galravo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravo.bubbleshooter.Constants;
import com.galravo.bubbleshooter.R;
import com.badlogic.gdx.math.MathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InterstitialPrDialog {

	private Activity parentActivity;
	/**
	 * Set while the dialog is built and read later by the image's click listener, so a tap uses
	 * whatever value was assigned last.
	 */
	private String prLink = "";

	public InterstitialPrDialog(Activity _parentActivity) {
		parentActivity = _parentActivity;

	}

	/**
	 * Returns true only after dialog.show(). It returns false when neither the chosen link is
	 * available nor the logo bitmap loads, or when the coin flip skips the logo-only case.
	 */
	public Boolean ShowDialogInterstitialExit() {
		final Dialog dialog = new Dialog(parentActivity,
				R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_interstitial_exit);

		// Runs before the container scaling below, which reads Helper's display fields.
		Helper.initSizeParam(parentActivity);

		List<View> lstDialogControl = new ArrayList<View>();

		// Promotion data
		ImageView imgGamePr = (ImageView) dialog.findViewById(R.id.imgPrGame);
		SharedPreferences prefs = parentActivity.getSharedPreferences(
				Constants.INTERNAL_PR_SHARE_PREF, Context.MODE_PRIVATE);
		String myGameData = prefs.getString(
				InternalPrDialog.PR_DATA_INTERSTITIAL, "");
		File cacheDir = Helper.getCacheDir(parentActivity);

		if (!"".equals(myGameData)) {
			try {
				String[] arrMyApp = myGameData.split(Constants.INTERNAL_PR_SEPARATOR);

				List<InternalPrEntity> arrEntities = new ArrayList<InternalPrEntity>();
				// The array holds flat pairs, with the image url at even indexes and the link at
				// odd ones. An odd count makes arrMyApp[i + 1] throw, and the catch then applies
				// the fallback.
				for (int i = 0; i < arrMyApp.length; i += 2) {
					// Get data & check availablity
					if (Helper.isPrLinkAvailable(parentActivity,
							arrMyApp[i + 1]) == true) {
						arrEntities.add(new InternalPrEntity(arrMyApp[i],
								arrMyApp[i + 1]));
					}
				}

				// Duplicate the first two entries to raise their chance of being picked
				if (arrEntities.size() > 1) {
					// For [A,B,C], the four inserts give [A,A,A,B,B,B,C], so A and B each get 3/7
					// odds and C gets 1/7.
					arrEntities.add(1, arrEntities.get(1));
					arrEntities.add(1, arrEntities.get(1));
					arrEntities.add(0, arrEntities.get(0));
					arrEntities.add(0, arrEntities.get(0));
				}
				Random ran = new Random();

				// If no pair passed the check, the size is 0 and nextInt throws, which lands in
				// the fallback catch.
				int ranVal = ran.nextInt(arrEntities.size());

				Bitmap bitmap = Helper.getBitmapFromUrl(cacheDir,
						arrEntities.get(ranVal).bitmapUrl);
				prLink = arrEntities.get(ranVal).prLink;

				if (bitmap != null) {
					imgGamePr.setImageBitmap(bitmap);
				} else {
					imgGamePr
							.setBackgroundResource(R.drawable.pr_cookie_star);
					prLink = "id=com.galravo.cookiestar";
				}

			} catch (Exception ex) {
				imgGamePr.setBackgroundResource(R.drawable.pr_cookie_star);
				prLink = "id=com.galravo.cookiestar";
			}

		} else {
			imgGamePr.setBackgroundResource(R.drawable.pr_cookie_star);
			prLink = "id=com.galravo.cookiestar";
		}
		lstDialogControl.add(imgGamePr);
		imgGamePr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GameHelper.isHaveNetwork(parentActivity)) {
					SharedPreferences prefs = parentActivity
							.getSharedPreferences(prLink, Context.MODE_PRIVATE);

					// A value of -1 means no earlier click, so the first tap stores 1. The link
					// serves as both the preferences file name and the key.
					int countClickPrLink = prefs.getInt(prLink, -1);
					if (countClickPrLink != -1) {
						countClickPrLink++;
					} else
						countClickPrLink = 1;

					Editor editor = prefs.edit();
					editor.putInt(prLink, countClickPrLink);
					editor.commit();
				}
				// Opens the link even without a network; only the counting needs one.
				Helper.gotoApp(parentActivity, prLink);
			}
		});

		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();

			}
		});

		// Checks the final prLink, which may already be the fallback link.
		Boolean isPrLinkAvailable = Helper.isPrLinkAvailable(parentActivity,
				prLink);
		Bitmap bitmapAsq = Helper.getBitmapFromUrl(cacheDir,
				"http://promo.example/logo/pr_logo.jpg");
		if (isPrLinkAvailable == true || bitmapAsq != null) {
			if (isPrLinkAvailable == false && bitmapAsq != null) {
				// When only the logo loaded, half the time the dialog is not shown. Otherwise the
				// image becomes the logo and a tap opens the more-apps page instead of prLink.
				if (MathUtils.randomBoolean() == true) {
					return false;
				}
				imgGamePr.setImageBitmap(bitmapAsq);

				imgGamePr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Helper.moreApp(parentActivity);
					}
				});
			}

			Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
			btnYes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					parentActivity.finish();
				}
			});

			Button btnRateApp = (Button) dialog.findViewById(R.id.btnRateApp);
			btnRateApp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Helper.gotoApp(parentActivity, "id=com.galravo.bubbleshooter");

				}
			});

			Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
			btnNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			lstDialogControl.add(btnYes);
			lstDialogControl.add(btnNo);
			lstDialogControl.add(btnRateApp);

			LinearLayout containerPr = (LinearLayout) dialog
					.findViewById(R.id.containerPr);
			LayoutParams oldParam = containerPr.getLayoutParams();
			// Scales the container from a 640x960 layout; for example, width 400 on a 1080-wide
			// screen at scale 3 gives 400*1080/640/3 = 225.
			int newWidth = (int) (oldParam.width * Helper.displayWidth / 640 / Helper.displayScale);
			int newHeight = (int) (oldParam.height * Helper.displayHeight / 960 / Helper.displayScale);

			containerPr.setLayoutParams(new FrameLayout.LayoutParams(newWidth, newHeight));

			Helper.resizeControls(lstDialogControl, parentActivity);

			dialog.show();

			return true;

		} else {
			return false;
		}
	}
}
