/*
 * Builds the Dashboard tab's panel inside the frame that is already set as content. Each of four
 * module buttons opens its screen only when ModuleChecker reports that module as enabled, and then
 * its "coming soon" mark is hidden. Otherwise the button gets no click listener and the mark
 * shows. Check-in requires a successful sign-in and goes through TaplerCredentialManager with this
 * app's package name and label. A progress dialog shows while it runs, and on success the panel is
 * refilled from the current user and CheckinResultActivity opens with the award.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerAward;
import com.dormerex.sdk.ModuleChecker;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * The Dashboard tab: each module button opens its screen when the module is on (else its
 * "coming soon" mark shows), and Check-in shows the credits gained.
 */
@SdkExportModules(SdkModule.None)
public class DashboardActivity extends DashboardActivityView implements View.OnClickListener {

	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wireModule("btn_leaderboards", "leaderboard_coming_soon", ModuleChecker.isLeaderboardModuleEnable());
		wireModule("btn_achievements", "achievement_coming_soon", ModuleChecker.isAchievementModuleEnable());
		wireModule("btn_news", "news_coming_soon", ModuleChecker.isNewsModuleEnable());
		wireModule("btn_challenges", "challenge_coming_soon", ModuleChecker.isChallengeModuleEnable());
		findViewByName("btn_check_in").setOnClickListener(this);
	}

	/**
	 * The panel becomes the base window of the frame that LengthwaysActivityGroup set as content,
	 * instead of replacing that frame.
	 */
	@Override
	public void setContentView(String layoutName) {
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// This assumes the content view already has a ViewGroup as its first child, because the
		// layout is inflated into that child.
		getLayoutInflater().inflate(findLayoutIdByName(layoutName), (ViewGroup) content.getChildAt(0));
	}

	private void wireModule(String button, String comingSoon, boolean enabled) {
		if (enabled) {
			// A disabled module's button gets no listener, so tapping it does nothing.
			findViewByName(button).setOnClickListener(this);
		}
		findViewByName(comingSoon).setVisibility(enabled ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == findViewIdByName("btn_leaderboards")) {
			startActivity(new Intent(this, LeaderboardActivity.class));
		} else if (id == findViewIdByName("btn_achievements")) {
			startActivity(new Intent(this, AchievementActivity.class));
		} else if (id == findViewIdByName("btn_news")) {
			startActivity(new Intent(this, NewsTabsActivity.class));
		} else if (id == findViewIdByName("btn_challenges")) {
			startActivity(new Intent(this, ChallengeTabsActivity.class));
		} else if (id == findViewIdByName("btn_check_in")) {
			checkIn();
		}
	}

	private void checkIn() {
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		// Without a successful sign-in, the failure toast shows and no request is made.
		if (!manager.isSigninSuccess()) {
			Toast.makeText(this, getText("dormerex_check_in_fail"), Toast.LENGTH_LONG).show();
			return;
		}
		// The listener is set before checkIn so that onCheckInBegin can show the progress dialog.
		manager.setCheckInListener(mCheckinListener);
		// The request carries the package name and the label the package manager gives this
		// application.
		manager.checkIn(getPackageName(), getApplicationInfo().loadLabel(getPackageManager()).toString());
	}

	private final TaplerCredentialManager.TaplerCheckinListener mCheckinListener = new TaplerCredentialManager.TaplerCheckinListener() {
		@Override
		public void onCheckInBegin() {
			mProgressDialog = ProgressDialog.show(DashboardActivity.this, null, getText("dormerex_checking_in"));
		}

		@Override
		public void onCheckInComplete(TaplerAward checkInAward, boolean success) {
			// onCheckInCancel is reused here only to close the progress dialog before either
			// outcome is handled.
			onCheckInCancel();
			if (success) {
				// The panel is redrawn from the current user before the result screen opens.
				fillData(TaplerCredentialManager.getInstance().getCurrentUser());
				startActivity(new Intent(DashboardActivity.this, CheckinResultActivity.class)
						.putExtra("taplerAward", checkInAward));
			} else {
				Toast.makeText(DashboardActivity.this, getText("dormerex_check_in_fail"), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCheckInCancel() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	};
}
