/*
 * Handles layout messages for an AdsView. Code 0 creates the InMobi ad view if needed and adds it
 * to the layout under a tag, so it is added at most once. Codes 1 and 2 hide every ad view. Unlike
 * AdsMessageHandler, it does not call the base handleMessage.
 */
package com.solrelix.ads.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.solrelix.ads.util.LogHelper;
import com.inmobi.androidsdk.impl.InMobiAdView;

final class LayoutMessageHandler extends Handler
{
  private AdsView adsView;

  LayoutMessageHandler(AdsView view)
  {
    this.adsView = view;
  }

  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 0:
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(0, 0, 0, 0);
      layoutParams.gravity = Gravity.CENTER;
      LinearLayout parentLayout = this.adsView;
      LogHelper.i("AdsView", "add ads view....");
      // The tag lookup keeps the InMobi view from being added twice when code 0 arrives more than
      // once.
      if (parentLayout.findViewWithTag("InMobiAdViewArea") == null)
      {
        if (this.adsView.inMobiView == null)
        {
          LogHelper.i("AdsView", "adRenderer is null, init adRenderer....");
          // The cast requires the AdsView's context to be an Activity; with any other context it
          // throws ClassCastException here.
          this.adsView.inMobiView = InMobiAdView.requestAdUnitWithDelegate(this.adsView.context, this.adsView, (Activity)this.adsView.context, 9);
        }
        if (this.adsView.inMobiView != null)
        {
          LogHelper.i("AdsView", "add inmobi view to parent..");
          this.adsView.inMobiView.setTag("InMobiAdViewArea");
          parentLayout.addView(this.adsView.inMobiView, layoutParams);
        }
      }
      break;
    case 1:
      LogHelper.i("AdsView", "show inmobi adview");
      this.adsView.hideAllViews();
      LogHelper.i("AdsView", " inmobi is null");
      break;
    case 2:
      this.adsView.hideAllViews();
      break;
    default:
      break;
    }
  }
}
