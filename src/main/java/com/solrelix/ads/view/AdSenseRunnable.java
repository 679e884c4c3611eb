package com.solrelix.ads.view;

import com.google.ads.GoogleAdView;

/**
 * Creates the AdSense view on its first run, with the AdsView as its listener. When there is a
 * spec to request with, code 3 brings the AdSense view forward and the request is made.
 */
final class AdSenseRunnable implements Runnable {
	private AdsView adsView;

	AdSenseRunnable(AdsView view) {
		this.adsView = view;
	}

	public final void run() {
		if (this.adsView.adSenseView == null) {
			this.adsView.adSenseView = new GoogleAdView(this.adsView.context);
			this.adsView.adSenseView.setAdViewListener(this.adsView);
		}
		if (this.adsView.adSenseSpec != null)
			this.adsView.messageHandler.sendEmptyMessage(3);
		AdsView.displayAdSenseAds(this.adsView);
	}
}
