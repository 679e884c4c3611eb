/*
 * Builds one promotional ad from a JSON object, either fetched over HTTP or passed in, and handles
 * its image, icon and click. createAd or fromContent must run first, because each stores the
 * context in the static mContext that loadBitmap, getIcon and clicked use later. createAd also
 * fixes the static requestUrl for later calls. Fetching runs fetchContent and then parseJson, and
 * every failure ends in a null ad rather than an exception. A click opens the ad URL, reports the
 * outcome to the tracker and, when the URL names a store package that is not installed, passes
 * that package to the promote handler.
 */
package com.melderex.game.defaultads;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.melderex.game.ads.util.FileHelper;
import com.melderex.game.ads.util.HttpClient;
import com.solrelix.ads.util.LogHelper;
import com.melderex.game.ads.util.PromoteHandler;
import com.melderex.game.ads.util.PromotionTrackerHelper;
import com.melderex.game.ads.util.PromotionTrackerHelper.Action;
import com.melderex.game.ads.util.PromotionTrackerHelper.Categroy;
import com.dormerex.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultAd {

  private static String logTag = "DefaultAd";
	public final static String DEFAULT_AD_BRAND = "Today's Picture";
	/**
	 * Shared by all instances; each createAd or fromContent call overwrites it, so the latest
	 * caller's context is the one used.
	 */
	public static Context mContext;
	public String type;

	private String text;
	private String clickUrl;
	private String imageUrl;
  /**
   * Kept across calls: createAd falls back to it when given no URL, then stores whichever URL it
   * ends up using.
   */
  public static String requestUrl;
	private Bitmap image;
	private static int connectTimeout = 5000;//ms
	private static int readTimeout = 5000;//ms
	private Bitmap icon;
  private static String defaultIconFile = "DIcon.png";

  /**
   * Runs on the calling thread and returns the response body, or null for an empty URL or any
   * exception, which is only printed.
   */
  private static String fetchContent(String url)
	{
		if(StringUtil.isNullOrEmpty(url)) {
      LogHelper.i(logTag, "request url is null.");
			return null;
		}

		try
		{
      LogHelper.i(logTag, "requesting ....");
			HttpClient hc = new HttpClient();
			hc.setConnectTimeout(connectTimeout);
			hc.setReadTimeout(readTimeout);
			String result = hc.getMethod(url,false);
      LogHelper.i(logTag, "requested.");
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * getPackageInfo throws when no package has that name, so the catch is the not-installed path;
	 * an empty or null name also gives false.
	 */
	private static boolean isPackageInstalled(Context context, String uri) {
		  boolean installed = false;
      if (!StringUtil.isNullOrEmpty(uri)) {
          try {
              context.getPackageManager().getPackageInfo(uri, 0);
              installed =  true;
          } catch (Exception e) {
              e.printStackTrace();
          }
      }

      return installed;
  }

	/**
	 * Returns null both for empty input and for text that is not a JSON object, so callers need
	 * only one null check.
	 */
	private static JSONObject parseJson(String jsonString) {
		if(StringUtil.isNullOrEmpty(jsonString)) {
			return null;
		}

		JSONObject result = null;
		try {
			result = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

  private static Bitmap loadBitmap(String imageUrl)
  {
    Bitmap image = null;
    // When no file exists at the given path, the bundled asset defaultIconFile is decoded instead,
    // so the ad image also falls back to the default icon.
    if (!FileHelper.isFileExist(imageUrl) || imageUrl == null)
    {
      // load local image
      InputStream is = null;
      try
      {
        AssetManager am = mContext.getAssets();
        is = am.open(defaultIconFile);
        image = BitmapFactory.decodeStream(is);

      } catch (Exception e) {
        e.printStackTrace();
        // An asset that fails to open gives null; the finally block still closes any stream that
        // was opened.
        return null;
      } finally{
        if ( is != null) {
          try {
              is.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

    } else {
      image = FileHelper.fetchImage(imageUrl);
    }

    return image;
  }

  public static DefaultAd createAd(Context context, String url) {
    String urlString = "";
    if (StringUtil.isNullOrEmpty(url) == false)
    {
      urlString = url;
    } else if (StringUtil.isNullOrEmpty(DefaultAd.requestUrl) == false) {
      urlString = DefaultAd.requestUrl;
    }

    // Precedence is the url argument, then the stored requestUrl, then the built-in default.
    if (StringUtil.isNullOrEmpty(urlString)) {
      requestUrl = "http://m.flikie.com/mobilesite/wallpapers?type=random";//default
    } else {
      requestUrl = urlString;
    }

    DefaultAd.mContext = context;
    // Any connected network is enough; no network, an empty body or bad JSON all end in the null
    // at the bottom.
    if(isNetworkAvailable(context)) {
        String result = fetchContent(DefaultAd.requestUrl);
        if(StringUtil.isNullOrEmpty(result) == false) {
          LogHelper.i(logTag, "request result:" + result);
          DefaultAd ad = null;
          JSONObject ads = parseJson(result);
          if(ads != null) {
            ad = new DefaultAd();
            // optString gives an empty string, not null, for a missing key, so absent fields read
            // as empty.
            ad.type = ads.optString("Type");
            ad.text = ads.optString("Text");
            ad.clickUrl = ads.optString("Url");
            ads.optString("adiconurl");
            ad.imageUrl = ads.optString("adimageurl");

            LogHelper.i(logTag, "ad text:" + ad.text);
            return ad;
        }
      }
    }

    return null;
  }

  /** An ad from content already at hand, in the JSON shape createAd fetches; null if it is no JSON. */
  public static DefaultAd fromContent(Context context, String content) {
    // Unlike createAd, this needs no network and leaves requestUrl unchanged.
    DefaultAd.mContext = context;
    JSONObject ads = parseJson(content);
    if (ads == null) {
      return null;
    }
    DefaultAd ad = new DefaultAd();
    ad.type = ads.optString("Type");
    ad.imageUrl = ads.optString("adimageurl");
    ad.text = ads.optString("Text");
    ad.clickUrl = ads.optString("Url");
    return ad;
  }

	private static String extractPackageName(String url) {
		if(url == null) {
			return null;
		}

		String pn = null;
		if(url.contains("market://search?q=")){
			String[] sps = url.split("[=:]");
			if(sps.length > 0) {
				try {
					pn = sps[sps.length - 1];
				} catch (Exception e) {
          e.printStackTrace();
				}
			}
		}

		if (url.contains("market://details?id=")) {
			String[] sps = url.split("=");
			if(sps.length > 0) {
				try {
					pn = sps[sps.length - 1];
				} catch (Exception e) {
          e.printStackTrace();
				}
			}
		}

		return pn;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			  // Returns true as soon as any reported network is CONNECTED, whatever its type.
			  NetworkInfo[] info = cm.getAllNetworkInfo();
			  if (info != null) {
			  	for (int i = 0; i < info.length; i++) {
			  		if (info[i].getState() == NetworkInfo.State.CONNECTED) {
			  			return true;
			  		}
			  	}
			  }
		}
		return false;
	}

  /** Get image URL to display.
  *
  * @return URL of image to display.
  */
  public String getImageURL() {
    return imageUrl;
  }

  /** Get image to display.
   *
   * @return Image to display.
   */
  public Bitmap getImage() {
    // Reloads on every call while imageUrl is non-empty; the result is what getImageWidth and
    // getImageHeight measure.
    if(!StringUtil.isNullOrEmpty(imageUrl)) {
      image = loadBitmap(imageUrl);
    }

    return image;
  }

  public Bitmap getIcon() {
    if(!StringUtil.isNullOrEmpty(defaultIconFile)) {
      // Cached after the first load and reloaded only when missing or recycled.
      if (icon == null || icon.isRecycled()){
        icon = loadBitmap(defaultIconFile);
      }
      return icon;
    }

    return null;
  }

  public String getHTML() {
      return null;
  }

  public int getImageWidth() {
    // Reports 0 until getImage has loaded a bitmap.
    return image != null ? image.getWidth() : 0;
  }

  public int getImageHeight() {
    return image != null ? image.getHeight() : 0;
  }

  public boolean hasImage() {
    return imageUrl != null;
  }

  /**
   * Get ad text.
   *
   * @return Ad text.
   */
  public String getText() {
    return text;
  }

  @Override
  public final int hashCode() {
    // Derived from the text, so two ads with the same text hash alike.
    return toString().hashCode();
  }

  @Override
  public final String toString() {
    return getText() != null ? getText() : "";
  }

  /** Get click URL.
   *
   * @return Click URL.
   */
  public String getClickURL() {
    return clickUrl;
  }

  public void clicked() {
		if(clickUrl != null) {
			try {
				Intent i = new Intent("android.intent.action.VIEW");
				i.setData(Uri.parse(clickUrl));
				i.addCategory("android.intent.category.BROWSABLE");
				mContext.startActivity(i);
				PromotionTrackerHelper.trackEvent(Categroy.Flikie_Default_Text, Action.Clicked_Successful, mContext.getPackageName(), 0);

        String packageName = extractPackageName(this.clickUrl);
        // Example: a details URL for a package that is not on the device schedules that package at
        // 300 * 1000 ms, five minutes, from now.
        if(!isPackageInstalled(mContext, packageName)) {
          PromoteHandler.updateItem(mContext, packageName, 0,System.currentTimeMillis() +  300 * 1000);
        }
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any exception in the block above is reported as a failed click with value 1
				// instead of 0.
				PromotionTrackerHelper.trackEvent(Categroy.Flikie_Default_Text, Action.Clicked_Failed, mContext.getPackageName(), 1);
			}
		}
  }
}
