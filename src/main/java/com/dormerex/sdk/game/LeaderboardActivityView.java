/*
 * Base leaderboard screen. onCreate inflates the layout and binds the list, and fillList installs
 * a LeaderbordsAdapter over the given leaderboards. Picking a row opens RankListActivity with that
 * leaderboard as the "leaderboard" extra.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.LeaderbordsAdapter;

import java.util.List;

@SdkExportModules(SdkModule.Leaderboard)
public class LeaderboardActivityView extends BaseActivity {
	public ListView mLeaderbordList;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_leader_board");
		initContentView();
	}
	
	private void initContentView() {
		mLeaderbordList = (ListView) findViewByName("leaderboard_list");
	}

	public void fillList(List<GameLeaderboard> leaderboardList) {
		LeaderbordsAdapter adapter = new LeaderbordsAdapter(getBaseContext(), leaderboardList);
		mLeaderbordList.setAdapter(adapter);
		// The click listener is attached only once a list has been filled, so an unfilled list has
		// no handler.
		mLeaderbordList.setOnItemClickListener(mLeaderboardOnItemClickListener);
	}
	
	private final AdapterView.OnItemClickListener mLeaderboardOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position,
				final long id) {
			// The item is taken from the adapter of the clicked list rather than from a field. It
			// is sent under the same extra key that the leaderboard screens read back.
			final LeaderbordsAdapter adapter = (LeaderbordsAdapter) parent.getAdapter();
			final Intent intent = new Intent(LeaderboardActivityView.this, RankListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("leaderboard", adapter.getItem(position));
			startActivity(intent);
		}
	};
}
