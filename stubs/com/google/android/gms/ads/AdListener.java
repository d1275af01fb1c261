// Stand-in for Google Play services' AdListener (com.google.android.gms.ads), which no Maven
// registry serves: the two events the host overrides, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
