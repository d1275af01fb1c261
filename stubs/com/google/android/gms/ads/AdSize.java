// Stand-in for Google Play services' AdSize (com.google.android.gms.ads), which no Maven registry
// serves: only the SMART_BANNER size the host asks for.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
