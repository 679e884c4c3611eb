package com.melderex.game.ads.util;

import com.solrelix.ads.util.LogHelper;

/**
 * Tracks house-ad events (category, action, label, value) in the log.
 */
public class PromotionTrackerHelper {

	public enum Categroy {
		Flikie_Default_Text
	}

	public enum Action {
		Clicked_Successful, Clicked_Failed, Display_Successful, Display_Failed
	}

	public static void trackEvent(Categroy category, Action action, String label, int value) {
		LogHelper.i("PromotionTracker", category + " " + action + " " + label + " " + value);
	}
}
