/*
 * Builds a dashboard panel hosted inside an activity group. onCreate inflates
 * "dormerex_main_panel" by resource name and binds the user-info views, the four menu buttons and
 * their coming-soon images. When the shared credential manager reports a successful sign-in, it
 * fills the header from the current user. fillData is public, so the header can be refreshed again
 * later. Event handling goes to MainActivity.INSTANCE, and launchBaseActivity does nothing here.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.core.LengthwaysActivityGroup;
import com.dormerex.view.AvatarImageView;

@SdkExportModules(SdkModule.None)
public class DashboardActivityView extends LengthwaysActivityGroup {
	/**
	 * The tag is taken from DashboardActivity's simple name, not from this class's name.
	 */
	private final String TAG = DashboardActivity.class.getSimpleName();

	private ImageView mAchievementComingSoon;

	private Button mBtnAchievement;
	private Button mBtnChallenge;
	private Button mBtnLeaderboard;
	private Button mBtnNews;

	private ImageView mChallengeComingSoon;
	private TextView mCredits;
	private ImageView mLeaderboardComingSoon;

	private ImageView mNewsComingSoon;

	
	private AvatarImageView mUserIcon;
	private TextView mUserName;
	
	/**
	 * Dereferences the views bound in initContentView, so it may run only after that. With a user,
	 * the avatar loads from its URL and id, with the default drawable as fallback, and the credit
	 * count is passed as a string into the dormerex_credit_count format (a credit of 250 becomes
	 * "250"). With null, the default icon is set as the background and the n/a text fills both the
	 * name and the credit count.
	 */
	public void fillData(TaplerOwner taplerUser) {
		if (taplerUser != null) {
			mUserIcon.loadAvatarIcon(taplerUser.getAvatarUrl(),
					taplerUser.getAvatarId(),
					findDrawableIdByName("dormerex_ic_default_user"));
			mUserName.setText(taplerUser.getNickName());
			mCredits.setText(getString("dormerex_credit_count",
					String.valueOf(taplerUser.getCredit())));
		} else {
			mUserIcon.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
			mUserName.setText(getString("dormerex_n_a"));
			mCredits.setText(getString("dormerex_credit_count",
					getString("dormerex_n_a")));
		}

	}
	
	private void initContentView() {
		// User Info
		mUserIcon = (AvatarImageView) findViewByName("user_icon");
		mUserName = (TextView) findViewByName("user_name");
		mCredits = (TextView) findViewByName("credits");


		// Buttons
		mBtnLeaderboard = (Button) findViewByName("btn_leaderboards");
		mBtnAchievement = (Button) findViewByName("btn_achievements");
		mBtnNews = (Button) findViewByName("btn_news");
		mBtnChallenge = (Button) findViewByName("btn_challenges");
		mLeaderboardComingSoon = (ImageView) findViewByName("leaderboard_coming_soon");
		mAchievementComingSoon = (ImageView) findViewByName("achievement_coming_soon");
		mChallengeComingSoon = (ImageView) findViewByName("challenge_coming_soon");
		mNewsComingSoon = (ImageView) findViewByName("news_coming_soon");



	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initContentView finds views by name, so the layout has to be set before it runs.
		setContentView("dormerex_main_panel");
		initContentView();
		TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
		// When sign-in has not succeeded, fillData is not called, not even with null, so the
		// header keeps its layout defaults.
		if(credentialManager.isSigninSuccess())
		{
			TaplerOwner currentUser = credentialManager.getCurrentUser();
			fillData(currentUser);
		}

	}

	@Override
	protected Activity getEventHandleActivity() {
		return MainActivity.INSTANCE;
	}
	
	
	@Override
	protected void launchBaseActivity() {
	}



	
}
