// Stand-in for the legacy AdMob SDK's interstitial ad (com.admob.android.ads): shows nothing, reports to its listener.
package com.admob.android.ads;

import android.content.Context;
import android.os.Handler;

public class InterstitialAd {
	public enum Event {
		SCREEN_CHANGE
	}

	private final InterstitialAdListener listener;

	public InterstitialAd(Event event, InterstitialAdListener listener) {
		this.listener = listener;
	}

	/** Reports on the context's main thread: received, or failed when stub.ads.fail names admob. */
	public void requestAd(Context context) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			public void run() {
				if (AdManager.fails("admob"))
					listener.onFailedToReceiveInterstitial(InterstitialAd.this);
				else
					listener.onReceiveInterstitial(InterstitialAd.this);
			}
		});
	}
}
