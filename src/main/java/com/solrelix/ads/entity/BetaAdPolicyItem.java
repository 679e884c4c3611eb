package com.solrelix.ads.entity;

import com.melderex.game.ads.util.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of the detailed ad policy: a default policy and a special (per placement) policy, in
 * force from "start" to "end" (ms since the epoch; either may be left out).
 */
public class BetaAdPolicyItem {

	public String mDefaultPolicy;
	public String mSpecialPolicy;

	/** The first entry in force now, or null. */
	public BetaAdPolicyItem getCurrentPolicyItem(JSONArray policies) {
		long now = System.currentTimeMillis();
		for (int i = 0; i < policies.length(); i++) {
			JSONObject entry = policies.optJSONObject(i);
			if (entry != null && entry.optLong("start", 0) <= now && now < entry.optLong("end", Long.MAX_VALUE)) {
				BetaAdPolicyItem item = new BetaAdPolicyItem();
				item.mDefaultPolicy = JsonHelper.getOptString(entry, "default_policy", null);
				item.mSpecialPolicy = JsonHelper.getOptString(entry, "special_policy", null);
				return item;
			}
		}
		return null;
	}
}
