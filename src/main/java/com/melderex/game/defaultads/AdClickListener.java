/*
 * Handles a click on the image ad: it launches a browsable VIEW intent on the ad's uri, tracks the
 * outcome, and schedules a later look at the promoted package when it is not installed.
 */
package com.melderex.game.defaultads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melderex.game.ads.util.PromoteHandler;
import com.melderex.game.ads.util.PromotionTrackerHelper;
import com.melderex.game.ads.util.PromotionTrackerHelper.Action;
import com.melderex.game.ads.util.PromotionTrackerHelper.Categroy;

/**
 * Opens the image ad's target, as DefaultAd.clicked does for the text ad: a market link to an app
 * not installed is remembered by PromoteHandler.
 */
final class AdClickListener implements View.OnClickListener {
	private final Uri uri;
	private final String targetUrl;
	private final Context context;

	AdClickListener(DefaultImageAdView view, Uri uri, String targetUrl, Context context) {
		this.uri = uri;
		this.targetUrl = targetUrl;
		this.context = context;
	}

	public void onClick(View v) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			// If the intent cannot start, the exception skips both the success tracking and the
			// PromoteHandler update, and the catch reports Clicked_Failed with value 1 instead.
			context.startActivity(i);
			PromotionTrackerHelper.trackEvent(Categroy.Flikie_Default_Text, Action.Clicked_Successful, context.getPackageName(), 0);
			String packageName = DefaultImageAdView.extractMarketId(targetUrl);
			// The package is stored with state 0 and a look-again time of 300 * 1000 ms, five
			// minutes after the click.
			if (!DefaultImageAdView.isPackageInstalled(context, packageName))
				PromoteHandler.updateItem(context, packageName, 0, System.currentTimeMillis() + 300 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
			PromotionTrackerHelper.trackEvent(Categroy.Flikie_Default_Text, Action.Clicked_Failed, context.getPackageName(), 1);
		}
	}
}
