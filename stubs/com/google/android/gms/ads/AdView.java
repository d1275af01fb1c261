// Stand-in for Google Play services' AdView (com.google.android.gms.ads), which no Maven registry
// serves: a plain View (so it can be laid out) that keeps its size, unit id and the requests it
// loaded. It draws nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;
	private int loadCount;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void loadAd(AdRequest request) {
		loadCount++;
	}

	/** How many requests were loaded. */
	public int getLoadCount() {
		return loadCount;
	}
}
