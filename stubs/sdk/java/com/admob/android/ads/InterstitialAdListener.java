// Stand-in for the legacy AdMob SDK's interstitial listener (com.admob.android.ads).
package com.admob.android.ads;

public interface InterstitialAdListener {
	void onFailedToReceiveInterstitial(InterstitialAd ad);

	void onReceiveInterstitial(InterstitialAd ad);
}
