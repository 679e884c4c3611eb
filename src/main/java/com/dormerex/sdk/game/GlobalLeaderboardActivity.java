/*
 * Shows the global ranking list for the one leaderboard passed in the launching intent. onCreate
 * reads the leaderboard, binds the views, then creates a RankingListManager in global mode and
 * starts the load. mLoadListListener toggles the progress bar and the message view and, on
 * success, builds a RankListAdapter that also holds the manager. onResume repeats the load while
 * no load has succeeded, and onDestroy detaches the listener. Tapping a row that has a user opens
 * that user's profile, and key presses are handed to RankListActivityView.INSTANCE.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.RankListAdapter;
import com.dormerex.sdk.game.businese.impl.RankingListManager;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadListView;

import java.util.List;

@SdkExportModules(SdkModule.Leaderboard)
public class GlobalLeaderboardActivity extends BaseActivity {
	private GameLeaderboard mLeaderboard;
    private AutoLoadListView mGlobalLeaderboardListView;
    private TextView mNoScoresView;
    private ProgressBar mLoadingProgress;
    /**
     * Set in startLoadRankingItem; onResume checks it for null, but onDestroy calls it directly.
     */
    private RankingListManager rankingListManager;
    private RankListAdapter mAdapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before startLoadRankingItem, which takes the leaderboard id from it.
		mLeaderboard = (GameLeaderboard) getIntent().getSerializableExtra("leaderboard");
        setContentView("dormerex_global_leaderboard");
        // Views are bound before the load starts because the listener callbacks write to
        // mLoadingProgress and mNoScoresView.
        initContentView();
        startLoadRankingItem(mLeaderboard);
	}
    
    @Override
	protected void onResume() {
    	if (rankingListManager != null) {
    		// A load starts again only when the last one neither succeeded nor is still running.
    		// After a ServerError or NoData result, the list is requested again each time the
    		// screen returns, and a running load is not started twice.
    		if (!rankingListManager.isSuccess() && !rankingListManager.isLoading()) {
            	rankingListManager.setLoadListener(mLoadListListener);
				rankingListManager.loadRankingList();
    		}
    	}
        
        super.onResume();
    }
    
	private void initContentView() {
		mGlobalLeaderboardListView = (AutoLoadListView) findViewByName("global_leaderboard");
		mGlobalLeaderboardListView.setOnItemClickListener(mItemClickListener);
		mNoScoresView = (TextView) findViewByName("no_scores");
		mLoadingProgress = (ProgressBar) findViewByName("loading_bar");
	}
	
    private void startLoadRankingItem(GameLeaderboard leaderboard) {
    	rankingListManager = new RankingListManager(leaderboard.getLeaderboardId(), RankListAdapter.LeaderboardModel.global);
        rankingListManager.setLoadListener(mLoadListListener);
        rankingListManager.loadRankingList();
    }
    
	private void fillGlobalLeaderboardList(List<GameRankingItem> rankingList) {
		// Adds the loading and retry footer views, found by resource name; the retry view's button
		// is given by its own view id.
		mGlobalLeaderboardListView.addLoadingView(findLayoutIdByName("dormerex_loading_view"));
		mGlobalLeaderboardListView.addRetryView(findLayoutIdByName("dormerex_retry_item"), findViewIdByName("retry_btn"));
		
		// Unlike the local screens, this adapter receives the manager rather than null.
		mAdapter = new RankListAdapter(this,
                										ImageManager.getInstance(),
                										mLeaderboard.getLeaderboardId(),
                										RankListAdapter.LeaderboardModel.global,
                										rankingList, rankingListManager);
		mGlobalLeaderboardListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onDestroy() {
		// Detaching the listener keeps late load results from reaching this destroyed activity's
		// views.
		rankingListManager.setLoadListener(null);
		super.onDestroy();
	}

	
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position,
				final long id) {
			// mAdapter exists only after a successful load, since only fillGlobalLeaderboardList
			// creates it.
			final GameRankingItem rankingItem = (GameRankingItem) mAdapter.getItem(position);
			TaplerUser friend = rankingItem.getUser();
			// Rows without a user are ignored.
			if (friend != null) {
	            Intent intent = new Intent(getBaseContext(), FriendProfileActivity.class);
	            // The profile screen gets the user twice: as a URI built from the nickname and as
	            // the user id extra.
	            intent.setData(TaplerMessageParser.formatTaplerUri(friend.getNickName().toString()));
	            intent.putExtra("taplerFriend", friend.getUserId());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
			}
		}
	};
	
    private final LoadListListener<GameRankingItem> mLoadListListener = new LoadListListener<GameRankingItem>() {

		@Override
		public void onLoadBegin() {
			mLoadingProgress.setVisibility(View.VISIBLE);
			mNoScoresView.setVisibility(View.GONE);
		}

		@Override
		public void onLoadComplete(List<GameRankingItem> resultList, LoadState loadState) {
			mLoadingProgress.setVisibility(View.GONE);
			// Any state other than these three only hides the progress bar.
			if (LoadState.Success.equals(loadState)) {
				fillGlobalLeaderboardList(resultList);
			}else if (LoadState.ServerError.equals(loadState)) {
				mNoScoresView.setText(getText("dormerex_load_fail"));
				mNoScoresView.setVisibility(View.VISIBLE);
			}else if (LoadState.NoData.equals(loadState)) {
				mNoScoresView.setText(getText("dormerex_no_scores"));
				mNoScoresView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadCancel() {
			
		}
    	
    };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling is left wholly to the RankListActivityView singleton, and its result is
		// returned as it is.
		return RankListActivityView.INSTANCE.onKeyDown(keyCode, event);
	}
}
