/*
 * Hosts two challenge tabs in one activity group: the open-challenge list and challenge
 * management. Each tab is started by intent into a shared frame under a tab controller, and the
 * screen opens on the first tab.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivityGroup;
import com.dormerex.view.TabController;

@SdkExportModules(SdkModule.Challenge)
public class ChallengeTabsActivity extends BaseActivityGroup {

	/**
	 * The indices follow the order of addTab below: 0 is the open-challenge list and 1 is the
	 * management screen.
	 */
	protected static final int INDEX_CHALLENGE_SQUARE = 0;
	protected static final int INDEX_CHALLENGE_MANAGE = 1;
	private final String TAG_OPEN_CHALLENGE = "OpenChallenge";
	private final String TAG_MANAGE_CHALLENGE = "ManageChallenge";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_challenge_tabs");
		initContentView();
	}

	private void initContentView() {
		FrameLayout mainFrame = (FrameLayout) findViewByName("main_frame");
		TabController tabController = (TabController) findViewByName("tab_controller");
		// The controller and frame are set first, so they are in place when the tabs are added.
		this.setTabController(tabController);
		this.setMainFrame(mainFrame);
		addTab(TAG_OPEN_CHALLENGE, new Intent(this,
				OpenChallengeListActivity.class));
		addTab(TAG_MANAGE_CHALLENGE, new Intent(this,
				ManageChallengeActivity.class));
		// Selects index 0, which is the open-challenge tab added first.
		this.setSelectedIndex(INDEX_CHALLENGE_SQUARE);
	}
}
