// Stand-in for the legacy InMobi SDK's banner view (com.inmobi.androidsdk.impl): a plain view that fetches nothing.
package com.inmobi.androidsdk.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.inmobi.androidsdk.InMobiAdDelegate;

/**
 * loadNewAd "fetches" an ad for the delegate's site id: it shows it in the ad text
 * and tells the delegate, or reports a failure when system property stub.ads.fail names inmobi.
 */
public class InMobiAdView extends FrameLayout {
	private final InMobiAdDelegate delegate;
	private final TextView text;

	private InMobiAdView(Context context, InMobiAdDelegate delegate) {
		super(context);
		this.delegate = delegate;
		text = new TextView(context);
		addView(text);
	}

	public static InMobiAdView requestAdUnitWithDelegate(Context context, InMobiAdDelegate delegate, Activity activity, int adUnit) {
		return new InMobiAdView(context, delegate);
	}

	public void loadNewAd() {
		new Handler(getContext().getMainLooper()).post(new Runnable() {
			public void run() {
				if (com.admob.android.ads.AdManager.fails("inmobi")) {
					delegate.adRequestFailed(InMobiAdView.this);
				} else {
					text.setText("InMobi ad for site " + delegate.siteId());
					delegate.adRequestCompleted(InMobiAdView.this);
				}
			}
		});
	}
}
