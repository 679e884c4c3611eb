/*
 * A dialog activity that confirms following or unfollowing a friend. The friend's name and current
 * state arrive as intent extras; with no extras the dialog finishes immediately. setupView labels
 * the button un-follow when mIsFollow is true and follow otherwise, and builds the message from
 * the friend's name. Follow returns RESULT_OK and, when opened from the group, passes the state to
 * the top FriendProfileActivity. Cancel returns RESULT_CANCELED.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;

@SdkExportModules(SdkModule.None)
public class FollowDialogActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Extra keys that callers use to fill the intent read in onCreate.
	 */
	public static final String KEY_FOLLOW_UNFOLLOW = "key_follow_unfollow";
	public static final String KEY_FRIEND = "key_friend";
	public static final String KEY_IS_IN_GROUP = "key_is_in_group";

	private Button mBtnFollow;
	private Button mBtnCancel;
	private TextView mMessage;

	private boolean mIsFollow;
	private String mFriend;
	/**
	 * Bundle.getBoolean returns false for an absent key, so a missing extra keeps this false.
	 */
	private boolean mIsInGroup = false;

	@Override
	public void onClick(View v) {
		int followId = findViewIdByName("btn_follow");
		int cancelId = findViewIdByName("btn_cancel");

		// In the group case the top activity of DormerexActivity.INSTANCE must be a
		// FriendProfileActivity, or the cast throws.
		if (v.getId() == followId) {
			// The result is set before finish so that the caller receives it.
			setResult(Activity.RESULT_OK);
			if (mIsInGroup) {
				((FriendProfileActivity) DormerexActivity.INSTANCE
						.getTopActivity()).updateFollowingState(mIsFollow);
			}
		} else if (v.getId() == cancelId) {
			setResult(Activity.RESULT_CANCELED);
		}
		
		// Runs for both buttons, after the result has been set.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView("dormerex_follow_dialog");

		Window window = getWindow();
		window.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_dialog"));

		// get follow/unfollow state
		Bundle bundle = getIntent().getExtras();
		// Without extras setupView never runs, so the buttons are never bound or given listeners.
		if (bundle != null) {
			mIsFollow = bundle.getBoolean(KEY_FOLLOW_UNFOLLOW);
			mFriend = bundle.getString(KEY_FRIEND);
			mIsInGroup = bundle.getBoolean(KEY_IS_IN_GROUP);

			setupView();

		} else {
			finish();
		}
	}

	private void setupView() {
		mBtnFollow = (Button) findViewByName("btn_follow");
		mBtnCancel = (Button) findViewByName("btn_cancel");
		mMessage = (TextView) findViewByName("message");

		if (mIsFollow) {
			mBtnFollow.setText(getText("dormerex_un_follow"));
			// The message is the friend's name, a space, then the localized text. If KEY_FRIEND is
			// absent, concatenation renders the name as "null".
			mMessage.setText(mFriend + " "
					+ getString("dormerex_is_friend"));
		} else {
			mBtnFollow.setText(getText("dormerex_follow"));
			mMessage.setText(mFriend + " "
					+ getString("dormerex_is_not_friend"));
		}

		mBtnFollow.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}
}
