// Stand-in for Google Play services' AdView (com.google.android.gms.ads), which no Maven registry
// serves: a plain View (so it can be laid out) that keeps its size and unit id. It draws
// nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	// The banner shows nothing, so a request has nothing to load.
	public void loadAd(AdRequest request) {
	}
}
