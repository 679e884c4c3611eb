/*
 * Challenge menu screen: a click on the my-creations button opens MyChallengeListActivity, and a
 * click on the history button opens ChallengeHistoryListActivity.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;

@SdkExportModules(SdkModule.Challenge)
public class ManageChallengeActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView("dormerex_manage_challenge");
	}
	
	@Override
	public void onClick(final View v) {
	    // Button ids are looked up by resource name on each click, and clicks on any other view
	    // are ignored.
	    final int btn_my_creation = findViewIdByName("btn_my_creation");
	    final int btn_history = findViewIdByName("btn_history");
		if (v.getId() == btn_my_creation) {
			final Intent intent = new Intent(this, MyChallengeListActivity.class);
			startActivity(intent);
		} else if (v.getId() == btn_history) {
			final Intent intent = new Intent(this, ChallengeHistoryListActivity.class);
			startActivity(intent);
		}
	}
}
