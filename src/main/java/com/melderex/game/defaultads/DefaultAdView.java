/*
 * Hosts one DefaultAdContainer for an ad handed in at construction. The ad-taking constructors
 * only store the ad and the brand name. requestFreshAd must run first to build the container;
 * after that, refreshAd fetches a new ad through DefaultAd's static context and request URL and
 * passes it to that container.
 */
package com.melderex.game.defaultads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.solrelix.ads.util.LogHelper;
import com.dormerex.util.StringUtil;

public class DefaultAdView extends RelativeLayout {
	private DefaultAd ad;
	private String brandName;
	private DefaultAdContainer adContainer;

	public DefaultAdView(Context context) {
		this(context, null, 0);
	}

	public DefaultAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DefaultAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DefaultAdView(Context context, DefaultAd defaultAd, String houseAdText, String brandName) {
		this(context, null, 0);
		ad = defaultAd;
		this.brandName = brandName;
	}

	/**
	 * A house ad whose content the ad config carries: adContent is a JSON object with Text and Url,
	 * the shape the house-ad server answers in.
	 */
	public DefaultAdView(Context context, String adContent, String houseAdText, String brandName) {
		this(context, DefaultAd.fromContent(context, adContent), houseAdText, brandName);
	}

	public void Init(String requestUrl, String brandName) {
	}


	public void refreshAd() {
		// Needs DefaultAd's static context and request URL to be set, and needs requestFreshAd to
		// have created adContainer. A null result leaves the current ad shown.
		if (DefaultAd.mContext != null && !StringUtil.isNullOrEmpty(DefaultAd.requestUrl)) {
			DefaultAd newAd = DefaultAd.createAd(DefaultAd.mContext, DefaultAd.requestUrl);
			if (newAd != null) {
				adContainer.refreshAd(newAd);
			}
		}
	}

	public void requestFreshAd() {
		Context ctx = getContext();

		// Without an ad nothing is added. Each call adds another container and keeps only the
		// newest in adContainer. An empty brand name falls back to a fixed label.
		if (ad != null) {
			if (StringUtil.isNullOrEmpty(this.brandName)) {
				this.brandName = "Today's Picture";
			}
			adContainer = new DefaultAdContainer(ad, this.brandName, ctx);
			LogHelper.i("DefaultAdView", "default ad container is not null");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));

			adContainer.setLayoutParams(params);
			addView(adContainer);
		}
	}
}
