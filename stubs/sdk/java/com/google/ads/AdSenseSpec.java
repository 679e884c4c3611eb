// Stand-in for AdSense for mobile's request spec (com.google.ads): collects the request parameters.
package com.google.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps ad request settings as strings under fixed keys; each setter overwrites that key's value
 * and returns the spec for chaining, and generateParameters ignores its Context.
 */
public class AdSenseSpec implements AdSpec {
	public enum AdType {
		TEXT, IMAGE, TEXT_IMAGE
	}

	public enum AdFormat {
		FORMAT_320x50
	}

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public AdSenseSpec(String clientId) {
		set("client", clientId);
	}

	private AdSenseSpec set(String name, Object value) {
		parameters.put(name, String.valueOf(value));
		return this;
	}

	/** One parameter per value set, in the order first set. */
	public List generateParameters(Context context) {
		List params = new ArrayList();
		for (Map.Entry<String, String> e : parameters.entrySet())
			params.add(new AdSpec.Parameter(e.getKey(), e.getValue()));
		return params;
	}

	public AdSenseSpec setCompanyName(String name) {
		return set("company", name);
	}

	public AdSenseSpec setAppName(String name) {
		return set("app", name);
	}

	public AdSenseSpec setChannel(String channel) {
		return set("channel", channel);
	}

	public AdSenseSpec setKeywords(String keywords) {
		return set("kw", keywords);
	}

	public AdSenseSpec setAdTestEnabled(boolean enabled) {
		return set("adtest", enabled ? "on" : "off");
	}

	public AdSenseSpec setAdType(AdType type) {
		return set("ad_type", type);
	}

	public AdSenseSpec setAdFormat(AdFormat format) {
		return set("format", format);
	}

	public AdSenseSpec setColorBackground(String color) {
		return set("color_bg", color);
	}

	public AdSenseSpec setColorBorder(String color) {
		return set("color_border", color);
	}

	public AdSenseSpec setColorLink(String color) {
		return set("color_link", color);
	}

	public AdSenseSpec setColorText(String color) {
		return set("color_text", color);
	}

	public AdSenseSpec setColorUrl(String color) {
		return set("color_url", color);
	}

	public AdSenseSpec setAlternateColor(String color) {
		return set("alternate_color", color);
	}

	public AdSenseSpec setAlternateAdUrl(String url) {
		return set("alternate_ad_url", url);
	}

	public AdSenseSpec setWebEquivalentUrl(String url) {
		return set("url", url);
	}
}
