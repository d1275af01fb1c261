// Stand-in for the App42 cloud SDK's SocialService (com.shephertz.app42.paas.sdk.android.social),
// which no Maven registry serves: links a user to a Facebook access token, kept in memory and
// shared by all instances.
package com.shephertz.app42.paas.sdk.android.social;

import java.util.HashMap;
import java.util.Map;

public class SocialService {
	private static final Map<String, String> FACEBOOK_TOKENS = new HashMap<String, String>();

	public void linkUserFacebookAccount(String userName, String accessToken) {
		synchronized (FACEBOOK_TOKENS) {
			FACEBOOK_TOKENS.put(userName, accessToken);
		}
	}

	/** Forgets every link (for tests). */
	public static void clear() {
		synchronized (FACEBOOK_TOKENS) {
			FACEBOOK_TOKENS.clear();
		}
	}
}
