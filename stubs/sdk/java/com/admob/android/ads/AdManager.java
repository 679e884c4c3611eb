// Stand-in for the legacy AdMob SDK's AdManager (com.admob.android.ads): holds the publisher ids, and reads the setting that makes the three ad stand-ins fail.
package com.admob.android.ads;

public class AdManager {
	static String publisherId;
	static String interstitialPublisherId;

	public static void setPublisherId(String id) {
		publisherId = id;
	}

	public static void setInterstitialPublisherId(String id) {
		interstitialPublisherId = id;
	}

	/** The setting that makes the ad stand-ins fail: system property stub.ads.fail names the networks. */
	public static boolean fails(String network) {
		return String.valueOf(System.getProperty("stub.ads.fail")).contains(network);
	}
}
