/*
 * Builds the AdMob banner once and reuses it on later runs. Each run where a banner exists hands
 * it to the AdsView for placement, applies the AdSpec's keywords, background colour and search
 * query, requests a screen-change interstitial and schedules the banner to be shown. It reads the
 * view's package-private fields directly, so adSpec must be set before it runs.
 */
package com.solrelix.ads.view;

import android.app.Activity;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.admob.android.ads.InterstitialAd;
import com.solrelix.ads.util.LogHelper;

final class AdMobSetupRunnable
  implements Runnable
{
  private AdsView adsView;

  AdMobSetupRunnable(AdsView view)
  {
    this.adsView = view;
  }

  public final void run()
  {
    // A publisher id that is null or not exactly 15 characters leaves the banner null, which skips
    // everything below.
    if (this.adsView.adMobView == null)
      if ((this.adsView.adSpec.getAdMobPublisherId() != null) && (this.adsView.adSpec.getAdMobPublisherId().length() == 15))
      {
        AdManager.setPublisherId(this.adsView.adSpec.getAdMobPublisherId());
        AdManager.setInterstitialPublisherId(this.adsView.adSpec.getAdMobPublisherId());
        this.adsView.adMobView = new AdView((Activity)this.adsView.context);
        this.adsView.adMobView.setAdListener(this.adsView);
      }
    if (this.adsView.adMobView != null)
    {
      this.adsView.uiHandler.post(new AdsView.ViewAdRunnable((AdsView)this.adsView.weakView.get(), this.adsView.adMobView));
      try
      {
        LogHelper.d("AdsView", "Displaying AdMob Ads.");
        this.adsView.adMobView.setKeywords(this.adsView.adSpec.getAdMobKeyword());
        this.adsView.adMobView.setBackgroundColor(this.adsView.adSpec.getAdMobBackgroundColor());
        this.adsView.adMobView.setSearchQuery(this.adsView.adSpec.getAdmobSearchQuery());
        new InterstitialAd(InterstitialAd.Event.SCREEN_CHANGE, this.adsView).requestAd(this.adsView.context);
        // Message 4 in AdsMessageHandler hides the other ad views and shows this banner once the
        // spec's default stay delay, in milliseconds, has passed.
        this.adsView.messageHandler.sendEmptyMessageDelayed(4, this.adsView.adSpec.getDefaultAdStay());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
