/*
 * Base view for the online leaderboard screen. onCreate inflates the dormerex_leader_board layout
 * and binds the list and title. fillList, which the subclass calls once data arrives, installs an
 * adapter over the results. Tapping a row opens OnlineRankActivity with the tapped GameLeaderboard
 * as the "leaderboard" extra, which that screen reads back in onCreate.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.LeaderbordsAdapter;

import java.util.List;

@SdkExportModules(SdkModule.Leaderboard)
public class OnlineLeaderboardActivityView extends BaseActivity {

	public ListView mLeaderbordList;
	private TextView mLeaderboardName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_leader_board");

		initContentView();
	}

	private void initContentView() {
		mLeaderbordList = (ListView) findViewByName("leaderboard_list");
		mLeaderboardName = (TextView) findViewByName("leaderboard_name");
		mLeaderboardName.setText(getText("dormerex_online_leaderboard"));
	}

	/**
	 * Each call replaces the adapter with a new one over resultList; the click listener is
	 * attached only here, so rows become tappable after the first fill.
	 */
	public void fillList(List<GameLeaderboard> resultList) {
		LeaderbordsAdapter leaderbordsAdapter = new LeaderbordsAdapter(
				getBaseContext(), resultList);
		mLeaderbordList.setAdapter(leaderbordsAdapter);
		mLeaderbordList.setOnItemClickListener(mLeaderboardOnItemClickListener);
	}

	private final AdapterView.OnItemClickListener mLeaderboardOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LeaderbordsAdapter leaderboardAdapter = (LeaderbordsAdapter) parent
					.getAdapter();

			Intent intent = new Intent(OnlineLeaderboardActivityView.this,
					OnlineRankActivity.class);
			// Under Android's CLEAR_TOP rule, if an OnlineRankActivity already exists in the task,
			// the activities above it are closed rather than another copy being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			GameLeaderboard leaderboard = leaderboardAdapter.getItem(position);
			intent.putExtra("leaderboard", leaderboard);
			startActivity(intent);
		}
	};

}
