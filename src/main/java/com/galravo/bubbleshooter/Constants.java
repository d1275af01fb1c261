/*
 * String keys shared by the app: an identifier, a banner image address, a record separator, and
 * names for preferences, stored data and a cache folder.
 */
package com.galravo.bubbleshooter;

public class Constants {
	public static final String INTERNAL_PR_APP_ID = "YOUR_PR_APP_ID";
	public static final String PR_GALRAVO = "http://promo.example/logo/pr_banner.jpg";

	public static final String INTERNAL_PR_SEPARATOR = "@__@";
	public static final String INTERNAL_PR_SHARE_PREF = "PrApps_BubbleAdventure";
	public static final String INTERNAL_PR_DATA = "PrAppsData_BubbleAdventure";
	public static final String INTERNAL_PR_CACHE_FOLDER = "BubbleDragonCache";
}
