package com.solrelix.ads.view;

import java.util.TimerTask;

/**
 * The swap timer's task: each tick shows the next ad.
 */
final class SwapTimerTask extends TimerTask {
	private AdsView adsView;

	SwapTimerTask(AdsView view) {
		this.adsView = view;
	}

	public final void run() {
		this.adsView.showAd();
	}
}
