package com.solrelix.ads.view;

import android.app.Activity;

import com.inmobi.androidsdk.impl.InMobiAdView;

/**
 * Creates the InMobi view on its first run, with the AdsView as its delegate (the context must be
 * an Activity), then requests an ad.
 */
final class InMobiRunnable implements Runnable {
	private AdsView adsView;

	InMobiRunnable(AdsView view) {
		this.adsView = view;
	}

	public final void run() {
		if (this.adsView.inMobiView == null)
			this.adsView.inMobiView = InMobiAdView.requestAdUnitWithDelegate(this.adsView.context, this.adsView, (Activity) this.adsView.context, 9);
		AdsView.displayInMobiAds(this.adsView);
	}
}
