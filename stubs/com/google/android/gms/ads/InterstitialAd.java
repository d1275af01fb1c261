// Stand-in for Google Play services' InterstitialAd (com.google.android.gms.ads), which no Maven
// registry serves: a load completes at once (loaded, onAdLoaded reported); show counts a showing
// and closes it at once (no longer loaded, onAdClosed reported).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener adListener;
	private boolean loaded;
	private int loadCount;
	private int showCount;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		loadCount++;
		if (adListener != null)
			adListener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		showCount++;
		loaded = false;
		if (adListener != null)
			adListener.onAdClosed();
	}

	/** How many loads completed. */
	public int getLoadCount() {
		return loadCount;
	}

	/** How many times an ad was shown. */
	public int getShowCount() {
		return showCount;
	}
}
