package com.solrelix.ads.entity;

import com.melderex.game.ads.util.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad config as the ad-config server sends it (decrypted): the house ad and the detailed ad
 * policy, a list of BetaAdPolicyItem entries.
 */
public class MainConfigSpec {

	public JSONArray mDetailAdPolicy;
	public boolean mIsOpenDefaultAd;
	/** The house ad is the image (else the text of mDefaultAdContent). */
	public boolean mIsImageAd;
	/** The text house ad: a JSON object with Text and Url, as the house-ad server answers. */
	public String mDefaultAdContent;
	public String mDefaultAdImage;
	public String mDefaultAdImageTarget;
	public String mDefaultAdIcon;
	public String mDefaultAdBrand;

	public MainConfigSpec parseMainConfig(String json) throws JSONException {
		JSONObject config = new JSONObject(json);
		mDetailAdPolicy = config.optJSONArray("detail_ad_policy");
		mIsOpenDefaultAd = config.optBoolean("open_default_ad");
		mIsImageAd = config.optBoolean("image_ad");
		mDefaultAdContent = JsonHelper.getOptString(config, "default_ad_content", null);
		mDefaultAdImage = JsonHelper.getOptString(config, "default_ad_image", null);
		mDefaultAdImageTarget = JsonHelper.getOptString(config, "default_ad_image_target", null);
		mDefaultAdIcon = JsonHelper.getOptString(config, "default_ad_icon", null);
		mDefaultAdBrand = JsonHelper.getOptString(config, "default_ad_brand", null);
		return this;
	}
}
