/*
 * Profile screen built as an activity group: a header with the signed-in user's nickname, credit
 * and avatar sits above three tabs, each hosting a child activity. onCreate registers a sign-in
 * listener and a profile-update receiver, and onDestroy removes both. onResume chooses among
 * starting a default sign-in, filling the header at once, or showing a progress dialog while
 * sign-in runs. The listener and the receiver both feed user data into fillData, and tab switches
 * rebuild a summary line from the current user's counts. The activity publishes itself in static
 * INSTANCE and forwards system keys to DormerexActivity.INSTANCE.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivityGroup;
import com.dormerex.view.AvatarImageView;
import com.dormerex.view.TabController;

@SdkExportModules(SdkModule.None)
public class TaplerActivity extends BaseActivityGroup implements View.OnTouchListener{
	/**
	 * Set in onCreate and used as the dialog context; onDestroy clears it only if it still points
	 * at this instance.
	 */
	public static TaplerActivity INSTANCE;
	private TextView mTaplerName;
	private AvatarImageView mTaplerIcon;
	private View mTaplerTitleContainer;
	private TabController mTabController;
	private FrameLayout mMainFrame;
	private TextView mTaplerActivities;
	private TextView mTaplerCredit;
	private TextView taplerEdit;
	private TaplerCredentialManager mCredentialManager;
	
	private int mCurrentIndex = 0;
	/**
	 * True from onPause until onResume; while it is set, sign-in begin shows no dialog.
	 */
	private boolean mPaused;

	/**
	 * The tabs are indexed 0, 1 and 2 in the order initContentList adds them, and setSummary
	 * matches on these offsets.
	 */
	private static final int TAB_INDEX_ALL_ME = 0;

	private static final String TAG_TAB1 = "all_me";
	private static final String TAG_TAB2 = "follow_follower";
	private static final String TAG_TAB3 = "badge";
	
	private ProgressDialog mProgressDialog;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private final TaplerCredentialManager.ProfileUpdateBroadcastReciver mProfileUpdateReceiver = new SignInBroadcastReceiver();
	
	private final TaplerCredentialManager.TaplerSignInListener mSigninListener = new TaplerCredentialManager.TaplerSignInListener() {
		@Override
		public void onSigninBegin() {
			if (!mPaused) {
				// The context is the static INSTANCE, which onCreate sets to this activity.
				mProgressDialog = ProgressDialog.show(INSTANCE, null, getText("dormerex_loading"));
				mProgressDialog.show();
			}
		}

		@Override
		public void onSigninComplete(TaplerOwner currentUser, TaplerOwner preUser, boolean isSuccess) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (isSuccess) {
				// On failure the dialog is still dismissed, but the header keeps its earlier
				// content.
				fillData(currentUser);
			}
		}
		
		@Override
		public void onSigninCancel() {
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_tapler");

		// watch account change
		mCredentialManager = TaplerCredentialManager.getInstance();
		mCredentialManager.setSignInListener(mSigninListener);

		initContentView();
		initContentList();

		INSTANCE = this;
		
		mCurrentIndex = TAB_INDEX_ALL_ME;

		// account info update broadcast
		mProfileUpdateReceiver.register(this);

		// Selects the first tab after the tabs have been added in initContentList.
		mTabController.setSelectedIndex(mCurrentIndex);
	}

	private void fillData(TaplerOwner currentUser) {
		mTaplerName.setText(currentUser.getNickName());
		mTaplerCredit.setText(getString("dormerex_credit_count", currentUser.getCredit()));

		// The default-user drawable is passed to the avatar view as its fallback image.
		mTaplerIcon.loadAvatarIcon(currentUser.getAvatarUrl(), 
				currentUser.getAvatarId(), findDrawableIdByName("dormerex_ic_default_user"));
	}

	private void initContentList() {
		setTabController(mTabController);
		setMainFrame(mMainFrame);

		// Each child intent carries FLAG_ACTIVITY_CLEAR_TOP, and the tag order fixes the tab
		// indices.
		addTab(TAG_TAB1
				, new Intent(this, TaplerAllMeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		addTab(TAG_TAB2
				, new Intent(this, TaplerFollowFollowerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		addTab(TAG_TAB3
				, new Intent(this, TaplerBadgeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void initContentView() {
		mMainFrame = (FrameLayout)findViewByName("tapler_frame");
		mTaplerName = (TextView)findViewByName("tapler_nickname");
		mTaplerIcon = (AvatarImageView)findViewByName("tapler_avatar");
		mTaplerCredit = (TextView)findViewByName("tapler_credit");
		mTaplerActivities = (TextView)findViewByName("tapler_recent_activities");
		mTaplerTitleContainer = findViewByName("tapler_title_container");
		mTabController = (TabController)findViewByName("tapler_cat_controler");
		// onTouch returns false, so the touch colour change and the click that opens
		// EditProfileActivity both happen.
		mTaplerTitleContainer.setOnClickListener(mOnClickListener);
		mTaplerTitleContainer.setOnTouchListener(this);
		taplerEdit = (TextView)findViewByName("tapler_follow");
		taplerEdit.setVisibility(View.VISIBLE);
	}
	
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TaplerActivity.this, EditProfileActivity.class);
			startActivity(intent);
		}
	};
	
	public void clearActivitys() {
		// Removes every hosted child activity and empties the inherited INTENT_CONTENT.
		getLocalActivityManager().removeAllActivities();
		INTENT_CONTENT.clear();
	}
	
	@Override
	protected void onDestroy() {
		mProfileUpdateReceiver.unregister(this);
		TaplerCredentialManager.getInstance().unregisterSignInListener();
		// The guard keeps an older instance's destroy from clearing a newer instance's reference.
		if (INSTANCE == this) {
			INSTANCE = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All other keys go to the normal activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK 
				|| keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			// Requires DormerexActivity.INSTANCE to be non-null. These keys are handled by that
			// screen.
			return DormerexActivity.INSTANCE.onKeyDown(keyCode, event);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		// The dialog is dismissed before pausing; onResume shows a new one if sign-in is still
		// running.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		mPaused = true;
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
		
		// first load
		if (!mCredentialManager.isSigninSuccess() && !mCredentialManager.isSigning()) {
			mCredentialManager.signInWithDefault();
			
		} else if (mCredentialManager.isSigninSuccess()) {
			fillData(mCredentialManager.getCurrentUser());
			
		} else if (mCredentialManager.isSigning()) {
			mProgressDialog = ProgressDialog.show(INSTANCE, null, getText("dormerex_signing_in"));
			mProgressDialog.show();
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The follow label turns dark on press and white on release, giving press feedback on the
		// header.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			taplerEdit.setTextColor(getColor("dormerex_deep_dark"));
		  }else if(event.getAction() == MotionEvent.ACTION_UP) {
			   taplerEdit.setTextColor(getColor("dormerex_white"));
		}
		return false;
	}
	
	@Override
	public void setCurrentTab(int newIndex) {
		super.setCurrentTab(newIndex);
		// The index is kept so the profile-update receiver can re-apply the same tab.
		mCurrentIndex = newIndex;

		setSummary(newIndex);		
	}

	private void setSummary(int newIndex) {
		TaplerOwner taplerOwner = mCredentialManager.getCurrentUser();
		// With no current user the summary line is left unchanged.
		if (taplerOwner == null) {
			return;
		}

		if (newIndex == TAB_INDEX_ALL_ME) {
			mTaplerActivities.setText("");

		} else if (newIndex == TAB_INDEX_ALL_ME + 1) {
			// For example, 3 followees and 5 followers give "<follow>: 3 <follower>: 5", using the
			// localized labels.
			StringBuilder builder = new StringBuilder();
			builder.append(getString("dormerex_follow"));
			builder.append(": ");
			builder.append(taplerOwner.getFolloweeCount());
			builder.append(" ");
			builder.append(getString("dormerex_follower"));
			builder.append(": ");
			builder.append(taplerOwner.getFollowerCount());

			mTaplerActivities.setText(builder);

		} else if (newIndex == TAB_INDEX_ALL_ME + 2) {
			StringBuilder builder = new StringBuilder();
			builder.append(getString("dormerex_badge"));
			builder.append(": ");
			builder.append(taplerOwner.getGrantedBadgeCount());
			mTaplerActivities.setText(builder);
		}
	}
	
	private class SignInBroadcastReceiver extends TaplerCredentialManager.ProfileUpdateBroadcastReciver {
		@Override
		protected void onUpdateUserProfile(TaplerCredentialManager manager, Context context, Intent data) {
			// Only the "intent.action.user.update" action is handled; other actions are ignored.
			if ("intent.action.user.update".equals(data.getAction())) {
				if (manager.isSigninSuccess()) {
					fillData(manager.getCurrentUser());
					// Re-applying the current tab refreshes the summary counts for the updated
					// user.
					setCurrentTab(mCurrentIndex);
				} else {
					Toast.makeText(getBaseContext(), getText("dormerex_signin_error"), Toast.LENGTH_LONG).show();
				}

				// Any progress dialog is dismissed in both branches.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}
	}
}
