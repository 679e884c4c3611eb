/*
 * Launch activity that registers a local leaderboard, starts the game activity, closes itself, and
 * then asks the update service to check for updates.
 */
package com.melsarix.studio.kaka.valentine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.activity.FruitNinjiaGL1Activity;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.model.SortOrder;
import com.dormerex.services.update.app.UpdateService;

public class StartActivity extends Activity {
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String LEADERBOARD = "a1aecde6-8baa-4ef8-a5d2-687ee08fb0fc";

		// This leaderboard is registered with descending sort order.
		LeaderboardCenter.ensureLocalLeaderboard(LEADERBOARD, "Valentine Mode", SortOrder.DESC);

		Intent intent=new Intent(StartActivity.this, FruitNinjiaGL1Activity.class);
		startActivity(intent);

		

		// finish only asks for the activity to close, so onCreate still goes on to the update
		// check below.
		this.finish();

		UpdateService.checkUpdate(this);

	
	}
}
