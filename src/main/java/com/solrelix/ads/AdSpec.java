/*
 * Holds one merged ad-policy JSON object and reads it through typed getters: the factories parse
 * the default policy and overlay one placement's special entry key by key, then each getter reads
 * a single key with its own fallback.
 */
package com.solrelix.ads;

import android.graphics.Color;

import com.google.ads.AdSenseSpec;
import com.melderex.game.ads.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The ad policy in force for one AdsView. A policy is a JSON object (keys below); the special
 * policy maps placement ids (the view's adId) to entries that replace the default's for that
 * placement. Rates are relative weights, times are in ms.
 */
public class AdSpec {

	private final JSONObject policy;

	private AdSpec(JSONObject policy) {
		this.policy = policy;
	}

	/**
	 * The placement is null here, so no special entry is applied and specialPolicy is not parsed.
	 */
	public static AdSpec getAdSpec(String defaultPolicy, String specialPolicy) throws JSONException {
		return getSpecAdSpec(defaultPolicy, specialPolicy, null);
	}

	/**
	 * Keys in the placement's entry overwrite the default's, and other default keys stay. Example:
	 * default {"enable":true,"admob_rate":3} with special {"p1":{"admob_rate":0}} and placement p1
	 * gives {"enable":true,"admob_rate":0}. A null placement or specialPolicy, or no object under
	 * the placement, keeps the default unchanged; malformed JSON throws JSONException.
	 */
	public static AdSpec getSpecAdSpec(String defaultPolicy, String specialPolicy, String placement) throws JSONException {
		JSONObject policy = new JSONObject(defaultPolicy);
		JSONObject special = (placement == null || specialPolicy == null) ? null
				: new JSONObject(specialPolicy).optJSONObject(placement);
		if (special != null) {
			for (Iterator<String> keys = special.keys(); keys.hasNext();) {
				String key = keys.next();
				policy.put(key, special.get(key));
			}
		}
		return new AdSpec(policy);
	}

	/**
	 * Every text getter below passes null as the fallback for a missing key.
	 */
	private String text(String key) {
		return JsonHelper.getOptString(policy, key, null);
	}

	/**
	 * A missing key reads false here and in the other boolean getters; the int getters read 0 when
	 * their key is missing.
	 */
	public boolean isEnable() {
		return policy.optBoolean("enable");
	}

	/** Take the networks in turn rather than by chance. */
	public boolean isToggle() {
		return policy.optBoolean("toggle");
	}

	public int getSwapInterval() {
		return policy.optInt("swap_interval");
	}

	/** How long AdMob's view waits before it is shown over the others. */
	public int getDefaultAdStay() {
		return policy.optInt("default_ad_stay");
	}

	public int getAdMobRate() {
		return policy.optInt("admob_rate");
	}

	public int getAdSenseRate() {
		return policy.optInt("adsense_rate");
	}

	public int getInMobiRate() {
		return policy.optInt("inmobi_rate");
	}

	public int getDefaultAdRate() {
		return policy.optInt("default_ad_rate");
	}

	public String getAdMobPublisherId() {
		return text("admob_publisher_id");
	}

	public String getAdMobKeyword() {
		return text("admob_keyword");
	}

	public String getAdmobSearchQuery() {
		return text("admob_search_query");
	}

	public int getAdMobBackgroundColor() {
		// A missing key falls back to "#000000"; text that Color.parseColor cannot read throws
		// IllegalArgumentException.
		return Color.parseColor(policy.optString("admob_background_color", "#000000"));
	}

	public String getInMobiSiteId() {
		return text("inmobi_site_id");
	}

	public String getInMobiKeyword() {
		return text("inmobi_keyword");
	}

	public boolean isGetAdsenseByContents() {
		return policy.optBoolean("adsense_by_contents");
	}

	public String getAdSenseClientId() {
		return text("adsense_client_id");
	}

	public String getAdSenseCompanyName() {
		return text("adsense_company_name");
	}

	public String getAdSenseAppName() {
		return text("adsense_app_name");
	}

	public String getAdSenseChannelId() {
		return text("adsense_channel_id");
	}

	public String getAdSenseKeyword() {
		return text("adsense_keyword");
	}

	public AdSenseSpec.AdType getAdSenseAdType() {
		// Enum valueOf accepts only the exact constant name, so any other text throws
		// IllegalArgumentException; a missing key gives TEXT_IMAGE.
		return AdSenseSpec.AdType.valueOf(policy.optString("adsense_ad_type", "TEXT_IMAGE"));
	}

	public AdSenseSpec.AdFormat getAdsenseAdFormat() {
		// Same rule as the ad type, with FORMAT_320x50 when the key is missing.
		return AdSenseSpec.AdFormat.valueOf(policy.optString("adsense_ad_format", "FORMAT_320x50"));
	}

	public String getAdSenseColorBackground() {
		return text("adsense_color_background");
	}

	public String getAdSenseColorBorder() {
		return text("adsense_color_border");
	}

	public String getAdSenseColorLink() {
		return text("adsense_color_link");
	}

	public String getAdSenseColorText() {
		return text("adsense_color_text");
	}

	public String getAdSenseColorUrl() {
		return text("adsense_color_url");
	}

	public String getAdSenseAlternateColor() {
		return text("adsense_alternate_color");
	}

	public String getAdSenseAlternateAdUrl() {
		return text("adsense_alternate_ad_url");
	}
}
