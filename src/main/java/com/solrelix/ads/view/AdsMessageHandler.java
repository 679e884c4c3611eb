/*
 * Applies ad-view visibility changes in response to integer codes sent by AdsView, its SDK
 * callbacks and its setup runnables. Codes 2, 9 and 11 hide every ad view, and codes 3 and 4 hide
 * them all and then show one network view. Code 0 shows the local default views, code 1 hides
 * them, and code 8 builds the local fallback ad from a MainConfigSpec and posts it for placement.
 * The views it touches are fields of the shared AdsView, so it may create those fields as well as
 * toggle them.
 */
package com.solrelix.ads.view;

import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.melderex.game.defaultads.DefaultAdView;
import com.melderex.game.defaultads.DefaultImageAdView;
import com.solrelix.ads.entity.MainConfigSpec;
import com.solrelix.ads.util.LogHelper;

final class AdsMessageHandler extends Handler
{
  private AdsView adsView;

  AdsMessageHandler(AdsView view)
  {
    this.adsView = view;
  }

  /**
   * Codes without a case, such as 5, 6 and 7, fall to default and only reach the base Handler
   * call.
   */
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    // Everything is hidden first, then both local views are shown, so if both exist they are
    // visible together.
    case 0:
      this.adsView.hideAllViews();
      if (this.adsView.defaultAdView != null)
      {
        LogHelper.i("AdsView", "showDefaultView():show mDefaultAdView");
        this.adsView.defaultAdView.setVisibility(View.VISIBLE);
      }
      if (this.adsView.imageAdView != null)
      {
        LogHelper.i("AdsView", "showDefaultView():show mDefaultImageAdView");
        this.adsView.imageAdView.setVisibility(View.VISIBLE);
      }
      break;
    // Sent when an InMobi ad arrives: only the local fallback views are hidden, and the network
    // views keep their current visibility.
    case 1:
      if (this.adsView.defaultAdView != null)
        this.adsView.defaultAdView.setVisibility(View.GONE);
      if (this.adsView.imageAdView != null)
        this.adsView.imageAdView.setVisibility(View.GONE);
      break;
    case 2:
      this.adsView.hideAllViews();
      break;
    case 3:
      this.adsView.hideAllViews();
      if (this.adsView.adSenseView != null)
        this.adsView.adSenseView.setVisibility(View.VISIBLE);
      break;
    case 4:
      this.adsView.hideAllViews();
      if (this.adsView.adMobView != null)
        this.adsView.adMobView.setVisibility(View.VISIBLE);
      break;
    // Fallback path for failed network fetches. Nothing is built unless the policy's
    // mIsOpenDefaultAd flag is on, and any exception while building is swallowed, so a bad spec
    // leaves nothing new shown.
    case 8:
      if (message.obj != null)
      {
        MainConfigSpec spec = (MainConfigSpec)message.obj;
        try
        {
          if (spec != null)
          {
            LogHelper.i("AdsView", "initDefaultView");
            LogHelper.i("AdsView", "initDefaultView" + spec.mIsOpenDefaultAd);
            if (spec.mIsOpenDefaultAd)
            {
              int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0F, this.adsView.getResources().getDisplayMetrics());
              LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
              if (spec.mIsImageAd)
              {
                if (spec.mDefaultAdImage != null)
                {
                  // Only the part after the last slash is kept: for "ads/banner.png" slashIndex is
                  // 3 and imageName is "banner.png". A path with no slash, or whose only slash is
                  // at index 0, yields null.
                  int slashIndex = spec.mDefaultAdImage.lastIndexOf("/");
                  String imageName = null;
                  if (slashIndex > 0)
                    imageName = spec.mDefaultAdImage.substring(slashIndex + 1);
                  // The image view is created once and reused; a later spec with a different image
                  // or target does not rebuild it.
                  if (this.adsView.imageAdView == null)
                  {
                    LogHelper.i("AdsView", "add ImageAdView");
                    this.adsView.imageAdView = new DefaultImageAdView(this.adsView.context, spec.mDefaultAdImageTarget, imageName);
                  }
                  this.adsView.imageAdView.setVisibility(View.VISIBLE);
                }
                // This post runs even when mDefaultAdImage is null; if imageAdView is still null,
                // ViewAdRunnable does nothing.
                this.adsView.uiHandler.post(new AdsView.ViewAdRunnable((AdsView)this.adsView.weakView.get(), this.adsView.imageAdView));
              }
              else if (spec.mDefaultAdContent != null)
              {
                String iconName = null;
                // Same last-slash rule as the image name: for "icons/a.png" the icon name is
                // "a.png", otherwise it is null.
                if ((spec.mDefaultAdIcon != null) && (spec.mDefaultAdIcon.lastIndexOf("/") > 0))
                  iconName = spec.mDefaultAdIcon.substring(1 + spec.mDefaultAdIcon.lastIndexOf("/"));
                // Built and asked to fetch content only on first use; later messages just make it
                // visible again and re-place it.
                if (this.adsView.defaultAdView == null)
                {
                  LogHelper.i("AdsView", "add DefaultAdView");
                  this.adsView.defaultAdView = new DefaultAdView(this.adsView.context, spec.mDefaultAdContent, iconName, spec.mDefaultAdBrand);
                  this.adsView.defaultAdView.requestFreshAd();
                }
                this.adsView.defaultAdView.setVisibility(View.VISIBLE);
                this.adsView.uiHandler.post(new AdsView.ViewAdRunnable((AdsView)this.adsView.weakView.get(), this.adsView.defaultAdView));
              }
            }
          }
        }
        catch (Exception e)
        {
        }
      }
      break;
    case 9:
      this.adsView.hideAllViews();
      break;
    case 10:
      // Looks up the package named in message.obj; a lookup failure, such as a package that is not
      // installed, is only printed.
      String packageName = (String)message.obj;
      if (this.adsView.context != null)
      {
        try
        {
          this.adsView.context.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      break;
    case 11:
      LogHelper.i("AdsView", "show inmobi adview");
      this.adsView.hideAllViews();
      LogHelper.i("AdsView", " inmobi is null");
      break;
    default:
      break;
    }
    // The base Handler.handleMessage is called for every code, handled or not.
    super.handleMessage(message);
  }
}
