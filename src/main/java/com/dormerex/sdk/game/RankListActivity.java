/*
 * Concrete rank list screen; runs checkNetwork after the parent's onCreate has set up the views
 * and started the ranking load.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.Leaderboard)
public class RankListActivity extends RankListActivityView {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNetwork(this);
	}

}
