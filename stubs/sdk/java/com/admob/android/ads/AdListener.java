// Stand-in for the legacy AdMob SDK's ad listener (com.admob.android.ads): what an AdView reports.
package com.admob.android.ads;

public interface AdListener {
	void onFailedToReceiveAd(AdView view);

	void onFailedToReceiveRefreshedAd(AdView view);

	void onReceiveAd(AdView view);

	void onReceiveRefreshedAd(AdView view);
}
