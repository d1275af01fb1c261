// Stand-in for Google Play services' GamesActivityResultCodes (com.google.android.gms.games), which
// no Maven registry serves: the result a Games screen gives when the player signed out there.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	private GamesActivityResultCodes() {
	}
}
