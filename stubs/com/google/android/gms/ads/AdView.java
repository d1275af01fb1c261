// Stand-in for Google Play services' AdView (com.google.android.gms.ads), which no Maven registry
// serves: a plain View (so it can be laid out) that draws nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String id) {
	}

	// The banner shows nothing, so a request has nothing to load.
	public void loadAd(AdRequest request) {
	}

	// Nothing was loaded, so nothing is left to release.
	public void destroy() {
	}
}
