/*
 * Polls the ad configuration on the policy timer's background thread until it yields an AdSpec,
 * then stores that spec and the main config on the AdsView. Once a spec exists, the polling timer
 * is cancelled. An enabled spec also sets test mode, builds the ad runnables and starts ad
 * swapping.
 */
package com.solrelix.ads.view;

import com.solrelix.ads.AdSpec;
import com.solrelix.ads.entity.BetaAdPolicyItem;
import com.melderex.game.ads.util.ConfigHelper;
import com.solrelix.ads.util.LogHelper;

import java.util.TimerTask;

final class PolicyTimerTask extends TimerTask {
	private AdsView adsView;

	PolicyTimerTask(AdsView view) {
		this.adsView = view;
	}

	public final void run() {
		LogHelper.i("AdsView", "Get Ad Policy");
		BetaAdPolicyItem policyItem = ConfigHelper.getConfigInfo(this.adsView.context);
		if (policyItem != null) {
			this.adsView.mainConfigSpec=ConfigHelper.getMainConfigSpec();
			String specSpot = policyItem.mSpecialPolicy;
			String defaultPolicy = policyItem.mDefaultPolicy;
			try {
				if (null != defaultPolicy) {
					// A placement id selects a placement-specific spec. A failure while building
					// is swallowed, and if adSpec stays null, polling continues on the next tick,
					// 1.5 s later.
					if (null != this.adsView.adPlacement)
						this.adsView.adSpec = AdSpec.getSpecAdSpec(defaultPolicy,
								specSpot, this.adsView.adPlacement);
					else {
						this.adsView.adSpec = AdSpec.getAdSpec(defaultPolicy,
								specSpot);
					}
				}
			} catch (Exception e) {
			}
			if (this.adsView.adSpec != null) {
				if (this.adsView.policyTimer != null) {
					this.adsView.policyTimer.cancel();
					this.adsView.policyTimer = null;
				}
				if (this.adsView.adSpec.isEnable()) {
					AdsView.testModeEnabled = ConfigHelper.isTestMode(this.adsView.context);
					this.adsView.initAdViews();
					this.adsView.scheduleTimers(true);
				}
			}
		}
	}
}
