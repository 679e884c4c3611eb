/*
 * Shows the signed-in user's header and the chosen leaderboard's name above global and local
 * ranking tabs, then fills in the user's score and rank from a separate load. onCreate reads the
 * "leaderboard" extra, inflates the layout, binds the views, fills the header and builds the tabs.
 * It then asks the shared LeaderboardCenter for the user's ranking, and that listener writes the
 * score and reveals the rank line. A static INSTANCE points at the most recently created screen.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dormerex.listener.LoadItemListener;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.managers.game.ScoreFormatter;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivityGroup;
import com.dormerex.util.Log;
import com.dormerex.view.AvatarImageView;
import com.dormerex.view.TabController;

@SdkExportModules(SdkModule.Leaderboard)
public class RankListActivityView extends BaseActivityGroup {

	/**
	 * Static, holds the most recently created instance; onDestroy clears it.
	 */
	public static Activity INSTANCE; /* Set in onCreate */

	private final static String TAG_GLOBAL = "tag_global";
	private final static String TAG_LOCAL = "tag_local";

	private TextView mUserNameView;
	private TextView mModeNameView;
	private TextView mScoreView;
	private AvatarImageView mUserIconView;
	private FrameLayout mRankListFrame;
	private TextView mRankView;
	private TabController mTabControler;

	private GameLeaderboard mLeaderboard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;

		mLeaderboard = (GameLeaderboard) getIntent().getSerializableExtra(
				"leaderboard");

		setContentView("dormerex_rank_list");
		initContentView();

		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		fillData(manager.getCurrentUser(), mLeaderboard);
		initTabs(mLeaderboard);

		// Started last so the score and rank views are already bound when a result arrives.
		startLoadUserRanking(mLeaderboard);
	}

	@Override
	protected void onDestroy() {
		// Only the instance that INSTANCE still points at clears it, so destroying an older screen
		// keeps the reference to a newer one.
		if (INSTANCE == this) {
			INSTANCE = null;
		}
		super.onDestroy();
	}

	private void startLoadUserRanking(GameLeaderboard leaderboard) {
		// With no leaderboard or an empty id, no request is made, so the rank line stays hidden
		// and the score view is never set.
		if (leaderboard == null
				|| TextUtils.isEmpty(leaderboard.getLeaderboardId())) {
			return;
		}
		LeaderboardCenter center = LeaderboardCenter.getInstance();
		center.setLoadRankingListenr(mLoadRankingListener);
		center.loadUserRanking(leaderboard.getLeaderboardId());
	}

	private void initContentView() {
		mUserIconView = (AvatarImageView) findViewByName("user_icon");
		mUserNameView = (TextView) findViewByName("user_name");
		// In this screen the "credit" view shows the ranking score, not the user's credit.
		mScoreView = (TextView) findViewByName("credit");
		mModeNameView = (TextView) findViewByName("mode_name");
		mTabControler = (TabController) findViewByName("global_local_tab");
		mRankListFrame = (FrameLayout) findViewByName("rank_list_frame");
		mRankView = (TextView) findViewByName("rank");
		// Hidden until the ranking result sets its text.
		mRankView.setVisibility(View.GONE);
	}

	private void initTabs(GameLeaderboard leaderboard) {
		Log.d(TAG, "init tabs..." + leaderboard.getLeaderboardId());
		clearIntent();
		addTab(TAG_GLOBAL,
				new Intent(this, GlobalLeaderboardActivity.class)
						.putExtra("leaderboard", leaderboard)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

		// The tab setup matches the online rank screen, except that the local tab hosts
		// LocalLeaderboardActivity.
		addTab(TAG_LOCAL,
				new Intent(this, LocalLeaderboardActivity.class).putExtra(
						"leaderboard", leaderboard)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

		setMainFrame(mRankListFrame);
		setTabController(mTabControler);
		mTabControler.setSelectedIndex(0);
	}

	private void fillData(TaplerOwner user, GameLeaderboard leaderboard) {
		int userIconResId = findDrawableIdByName("dormerex_ic_default_user");
		if (user != null) {
			mUserIconView.loadAvatarIcon(user.getAvatarUrl(),
					user.getAvatarId(), userIconResId);
			mUserNameView.setText(user.getNickName());
			mModeNameView.setText(leaderboard.getDisplayText());
		} else {
			mUserIconView.setBackgroundResource(userIconResId);
			mUserNameView.setText(getText("dormerex_n_a"));
			mModeNameView.setText(getText("dormerex_n_a"));
		}
	}

	private final LoadItemListener<GameRankingItem> mLoadRankingListener = new LoadItemListener<GameRankingItem>() {

		@Override
		public void onLoadCancel() {
		}

		@Override
		public void onLoadComplete(GameRankingItem result, boolean success) {
			// Example: a result with rank 3 fills the dormerex_rank format with "3", and the score
			// is formatted by the formatter LeaderboardCenter returns for this leaderboard.
			if (success) {
				Log.d(TAG, "success to get user ranking...");
				ScoreFormatter formatter = LeaderboardCenter
						.getScoreFormatter(mLeaderboard);
				mScoreView
						.setText(formatter.formatScore(result.getScore()));
				mRankView.setText(getString("dormerex_rank",
						new Object[] { String.valueOf(result.getRank()) }));
			} else {
				Log.d(TAG, "fail to get user ranking...");
				// On failure the score shows "0" and the rank uses the n/a text; the rank line is
				// made visible in both cases.
				mScoreView.setText("0");
				mRankView.setText(getString("dormerex_rank",
						new Object[] { getText("dormerex_n_a") }));
			}
			mRankView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onItemNotFound() {
			Log.d(TAG, "onItemNotFound...");
		}

		@Override
		public void onLoadBegin() {
		}
	};

	/**
	 * An instance field assigned at construction, so it is set before initTabs logs with it in
	 * onCreate.
	 */
	private final String TAG = RankListActivityView.class.getSimpleName();
}
