/*
 * Adapts AdMob banner events to the owning AdsView. Only a failed initial fetch has an effect: it
 * sends message 0, which hides the network views and shows the local default ads.
 */
package com.solrelix.ads.view;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;

final class AdMobListener
  implements AdListener
{
  private AdsView adsView;

  AdMobListener(AdsView view)
  {
    this.adsView = view;
  }

  public final void onFailedToReceiveAd(AdView view)
  {
    this.adsView.messageHandler.sendEmptyMessage(0);
  }

  public final void onFailedToReceiveRefreshedAd(AdView view)
  {
  }

  public final void onReceiveAd(AdView view)
  {
  }

  public final void onReceiveRefreshedAd(AdView view)
  {
  }
}
