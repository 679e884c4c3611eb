/*
 * Shows the local ranking list for the leaderboard passed in the launching intent, under a title
 * made from a localized prefix and the leaderboard's display text. onCreate reads the leaderboard,
 * binds the views and starts a RankingListManager in local mode. The listener shows the progress
 * bar while loading, then fills the list on success or shows a load-failure or no-scores message.
 * onResume retries while no load has succeeded, and onDestroy detaches the listener.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.RankListAdapter;
import com.dormerex.sdk.game.businese.impl.RankingListManager;
import com.dormerex.util.ImageManager;

import java.util.List;

@SdkExportModules(SdkModule.Leaderboard)
public class LocalRankActivity extends BaseActivity {

	private RankingListManager mRankingListManager;
	private TextView mLeaderboardName;
	private GameLeaderboard mLeaderboard;
	private ProgressBar mLoadingProgress;
    private ListView mLocalLeaderboardListView;
    private TextView mNoScoresView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before initContentView, which builds the title from it, and before
		// startLoadRankingItem, which reads its id.
		mLeaderboard = (GameLeaderboard) getIntent().getSerializableExtra("leaderboard");
        setContentView("dormerex_local_leaderboard");
        initContentView();
        startLoadRankingItem(mLeaderboard);
	}

	private void initContentView() {
		mLeaderboardName = (TextView) findViewByName("leaderboard_name");
		// The title joins the localized prefix and the display text with " - ".
		mLeaderboardName.setText(getText("dormerex_local_leaderboard")+" - "+mLeaderboard.getDisplayText());
		
		mLocalLeaderboardListView = (ListView) findViewByName("local_leaderboard");
		mNoScoresView = (TextView) findViewByName("no_scores");
		mLoadingProgress = (ProgressBar) findViewByName("loading_bar");
	}
	
    @Override
	protected void onResume() {
    	super.onResume();
    	
    	if (mRankingListManager != null) {
    		// A load is started again only if none has succeeded and none is running, for example
    		// after a ServerError or NoData result.
    		if (!mRankingListManager.isSuccess() && !mRankingListManager.isLoading()) {
    			mRankingListManager.setLoadListener(mLoadListListener);
    			mRankingListManager.loadRankingList();
    		}
    	}
    }
    
    private void startLoadRankingItem(GameLeaderboard leaderboard) {
    	mRankingListManager = new RankingListManager(leaderboard.getLeaderboardId(), RankListAdapter.LeaderboardModel.local);
    	mRankingListManager.setLoadListener(mLoadListListener);
    	mRankingListManager.loadRankingList();
    }
    
	private void initLocalLeaderboardList(List<GameRankingItem> rankingList) {
		// Built with null in place of the manager, then flagged with setHasMoreData(false), so the
		// adapter holds a single loaded list.
		RankListAdapter adapter = new RankListAdapter(LocalRankActivity.this,
                ImageManager.getInstance(),
                mLeaderboard.getLeaderboardId(),
                RankListAdapter.LeaderboardModel.local,
                rankingList, null);
		
		adapter.setHasMoreData(false);
		mLocalLeaderboardListView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// Detaches the listener so that results arriving after destruction do not touch this
		// activity's views.
		mRankingListManager.setLoadListener(null);
		super.onDestroy();
	}

    private final LoadListListener<GameRankingItem> mLoadListListener = new LoadListListener<GameRankingItem>() {

		@Override
		public void onLoadBegin() {
			mLoadingProgress.setVisibility(View.VISIBLE);
			mNoScoresView.setVisibility(View.GONE);
		}

		@Override
		public void onLoadComplete(List<GameRankingItem> resultList, LoadState loadState) {
			mLoadingProgress.setVisibility(View.GONE);
			// States other than these three only hide the progress bar.
			if (LoadState.Success.equals(loadState)) {
				initLocalLeaderboardList(resultList);
			} else if (LoadState.ServerError.equals(loadState)) {
				mNoScoresView.setText(getText("dormerex_load_fail"));
				mNoScoresView.setVisibility(View.VISIBLE);
			} else if (LoadState.NoData.equals(loadState)) {
				mNoScoresView.setText(getText("dormerex_no_scores"));
				mNoScoresView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadCancel() {
			
		}
    	
    };
}
