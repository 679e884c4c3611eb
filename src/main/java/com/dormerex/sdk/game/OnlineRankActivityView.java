/*
 * Shows the signed-in user's avatar, name and credit with the chosen leaderboard's name, above two
 * tabs that host global and local ranking activities in a frame. onCreate reads the "leaderboard"
 * extra, inflates the layout and binds the views. It then fills the header from
 * TaplerCredentialManager's current user and builds the tabs, each tab activity receiving the same
 * leaderboard. A static INSTANCE points at the most recently created screen.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivityGroup;
import com.dormerex.view.AvatarImageView;
import com.dormerex.view.TabController;

@SdkExportModules(SdkModule.Leaderboard)
public class OnlineRankActivityView extends BaseActivityGroup {

	private TextView mUserNameView;
	private TextView mModeNameView;
	private TextView mCreditView;
	private AvatarImageView mUserIconView;
	private TabController mTabControler;
	private FrameLayout mRankListFrame;

	private GameLeaderboard mLeaderboard;

	private final static String TAG_GLOBAL = "tag_global";
	private final static String TAG_LOCAL = "tag_local";

	/**
	 * Static, holds the most recently created instance; onDestroy clears it.
	 */
	public static Activity INSTANCE; /* Set in onCreate */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;

		// Null if the launching intent carried no "leaderboard" extra.
		mLeaderboard = (GameLeaderboard) getIntent().getSerializableExtra(
				"leaderboard");

		setContentView("dormerex_rank_list");
		initContentView();

		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		fillData(manager.getCurrentUser(), mLeaderboard);
		initTabs(mLeaderboard);
	}

	@Override
	protected void onDestroy() {
		// Example: if screen A is created and then screen B, INSTANCE is B; when A is destroyed
		// later this check leaves it at B, and only B's own destroy sets it to null.
		if (INSTANCE == this) {
			INSTANCE = null;
		}
		super.onDestroy();
	}

	private void initContentView() {
		mUserIconView = (AvatarImageView) findViewByName("user_icon");
		mUserNameView = (TextView) findViewByName("user_name");
		mCreditView = (TextView) findViewByName("credit");
		mModeNameView = (TextView) findViewByName("mode_name");
		mTabControler = (TabController) findViewByName("global_local_tab");
		mRankListFrame = (FrameLayout) findViewByName("rank_list_frame");
	}

	/**
	 * TAG_GLOBAL is added before TAG_LOCAL, and index 0 is selected only after the frame and the
	 * controller are set.
	 */
	private void initTabs(GameLeaderboard leaderboard) {
		clearIntent();
		addTab(TAG_GLOBAL,
				new Intent(this, GlobalLeaderboardActivity.class)
						.putExtra("leaderboard", leaderboard)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

		addTab(TAG_LOCAL,
				new Intent(this, LocalRankActivity.class).putExtra(
						"leaderboard", leaderboard)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

		setMainFrame(mRankListFrame);
		setTabController(mTabControler);
		mTabControler.setSelectedIndex(0);
	}

	private void fillData(TaplerOwner user, GameLeaderboard leaderboard) {
		int userIconResId = findDrawableIdByName("dormerex_ic_default_user");
		// Without a signed-in user, the default icon is set directly as the background and every
		// label shows the n/a text, including the leaderboard name.
		if (user != null) {
			mUserIconView.loadAvatarIcon(user.getAvatarUrl(),
					user.getAvatarId(), userIconResId);
			mUserNameView.setText(user.getNickName());
			mCreditView.setText(String.valueOf(user.getCredit()));
			mModeNameView.setText(leaderboard.getDisplayText());
		} else {
			mUserIconView.setBackgroundResource(userIconResId);
			mUserNameView.setText(getText("dormerex_n_a"));
			mCreditView.setText(getText("dormerex_n_a"));
			mModeNameView.setText(getText("dormerex_n_a"));
		}
	}
}
