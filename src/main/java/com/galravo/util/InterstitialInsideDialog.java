/*
 * Builds a promotion pop-up only from what InternalPrDialog has already saved: the stored data is
 * split into picture-URL and link pairs, and entries are kept only while their picture decodes
 * from the cache and their package is missing. The chosen picture is then shown in the exit-dialog
 * layout, sized to the display. Nothing is downloaded here, so an entry can appear only after its
 * picture has been cached.
 */
package com.galravo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.galravo.bubbleshooter.Constants;
import com.galravo.bubbleshooter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Shows one promoted game's picture during play, from the data InternalPrDialog fetched; a tap
 * opens its store page.
 */
public class InterstitialInsideDialog {
	private final Activity parentActivity;

	public InterstitialInsideDialog(Activity _parentActivity) {
		parentActivity = _parentActivity;
	}

	/**
	 * Picks a random entry whose app isn't installed and whose picture is cached; shows nothing
	 * when there is none.
	 */
	public void ShowDialogInterstitialExit() {
		String data = parentActivity.getSharedPreferences(Constants.INTERNAL_PR_SHARE_PREF, Context.MODE_PRIVATE)
				.getString(InternalPrDialog.PR_DATA_INTERSTITIAL, "");
		String[] items = data.split(Constants.INTERNAL_PR_SEPARATOR);
		File cacheDir = Helper.getCacheDir(parentActivity);
		List<InternalPrEntity> entities = new ArrayList<InternalPrEntity>();
		// The i + 1 bound drops a trailing picture that has no link after it.
		for (int i = 0; i + 1 < items.length; i += 2) {
			// The picture is decoded here only to test that it is cached and readable; the chosen
			// one is decoded again below.
			if (Helper.getBitmapFromUrl(cacheDir, items[i]) != null
					&& Helper.isPrLinkAvailable(parentActivity, items[i + 1]))
				entities.add(new InternalPrEntity(items[i], items[i + 1]));
		}
		if (entities.isEmpty())
			return;
		InternalPrEntity chosen = entities.get(new Random().nextInt(entities.size()));
		final String prLink = chosen.prLink;

		final Dialog dialog = new Dialog(parentActivity, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_interstitial_exit);
		// The layout is shared with the exit dialog; hiding its buttons leaves the picture as the
		// only control.
		dialog.findViewById(R.id.btnYes).setVisibility(View.GONE);
		dialog.findViewById(R.id.btnNo).setVisibility(View.GONE);
		dialog.findViewById(R.id.btnRateApp).setVisibility(View.GONE);

		ImageView imgPrGame = (ImageView) dialog.findViewById(R.id.imgPrGame);
		imgPrGame.setImageBitmap(Helper.getBitmapFromUrl(cacheDir, chosen.bitmapUrl));
		imgPrGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the store opens, so it is no longer showing when
				// the user comes back.
				dialog.dismiss();
				Helper.gotoApp(parentActivity, prLink);
			}
		});

		// The container fits the picture alone, both scaled to the display.
		View containerPr = dialog.findViewById(R.id.containerPr);
		// WRAP_CONTENT is negative, and resizeControls leaves non-positive sizes alone, so the
		// container's height follows the picture while its width is scaled.
		containerPr.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		// Refreshes the display width, height and density that resizeControls reads.
		Helper.initSizeParam(parentActivity);
		Helper.resizeControls(Arrays.asList(containerPr, (View) imgPrGame), parentActivity);

		dialog.show();
	}
}
