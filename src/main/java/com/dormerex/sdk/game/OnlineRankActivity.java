/*
 * Concrete online rank screen; all of its setup happens in OnlineRankActivityView.onCreate.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.Leaderboard)
public class OnlineRankActivity extends OnlineRankActivityView {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
