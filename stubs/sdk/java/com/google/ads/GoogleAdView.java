// Stand-in for AdSense for mobile's banner view (com.google.ads): a plain view that fetches nothing.
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * showAds "fetches" an ad: it shows the request's parameters as the ad text and tells its
 * listener, or reports a failure when system property stub.ads.fail names adsense.
 */
public class GoogleAdView extends FrameLayout {
	private AdViewListener listener;
	private final TextView text;

	public GoogleAdView(Context context) {
		super(context);
		text = new TextView(context);
		addView(text);
	}

	public void setAdViewListener(AdViewListener listener) {
		this.listener = listener;
	}

	public void showAds(final AdSenseSpec spec) {
		if (listener != null)
			listener.onStartFetchAd();
		new Handler(getContext().getMainLooper()).post(new Runnable() {
			public void run() {
				boolean failed = com.admob.android.ads.AdManager.fails("adsense");
				text.setText(failed ? "" : "AdSense ad " + spec.generateParameters(getContext()));
				if (listener == null)
					return;
				if (failed)
					listener.onAdFetchFailure();
				else
					listener.onFinishFetchAd();
			}
		});
	}
}
