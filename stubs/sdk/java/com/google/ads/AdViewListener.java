// Stand-in for AdSense for mobile's view listener (com.google.ads): what a GoogleAdView reports.
package com.google.ads;

public interface AdViewListener {
	void onAdFetchFailure();

	void onClickAd();

	void onFinishFetchAd();

	void onStartFetchAd();
}
