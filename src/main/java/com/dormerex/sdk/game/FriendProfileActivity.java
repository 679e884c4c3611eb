/*
 * Loads another player's profile through UserDetailManager and lets the user follow or unfollow
 * that player. The player is looked up by id, taken from the extra or else from the data URI, or
 * by name when no id is found. Once loaded, fillData shows the profile and sets the follow button
 * from canFollow. The button opens FollowDialogActivity with the current state. When the user
 * confirms, updateFollowingState calls TaplerCredentialManager, whose listeners restore the button
 * through showFollowingState. mIsFollowing holds the state that all of these steps read and write.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.listener.LoadItemListener;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.businese.impl.UserDetailManager;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.view.AvatarImageView;

/**
 * Profile of another player (data mobotap://tapler/details?name= or id=, or extra "taplerFriend"
 * with the user id), with follow / unfollow through the Follow dialog. It runs on its own or
 * stacked in DormerexActivity.
 */
@SdkExportModules(SdkModule.None)
public class FriendProfileActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_FOLLOW = 1;

	private TaplerUser mFriend;
	private boolean mIsFollowing;

	private View mProgressBar;
	private TextView mLoadResult;
	private Button mBtnFollow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_follow_follower_profile");
		mProgressBar = findViewByName("following_progress_bar");
		mLoadResult = (TextView) findViewByName("load_result");
		mBtnFollow = (Button) findViewByName("btn_follow");
		mBtnFollow.setOnClickListener(this);

		// Without the "taplerFriend" extra, the intent must carry a data URI, and its id parameter
		// is tried before its name parameter.
		Uri data = getIntent().getData();
		String userId = getIntent().getStringExtra("taplerFriend");
		if (userId == null) {
			userId = data.getQueryParameter(TaplerMessageParser.QUERY_KEY_ID);
		}
		UserDetailManager detailManager;
		if (userId != null) {
			// An id-only user is enough to start the detail load.
			TaplerUser user = new TaplerUser();
			user.setUserId(userId);
			detailManager = new UserDetailManager(user);
		} else {
			// This name lookup runs only when neither the extra nor the URI gives an id.
			detailManager = new UserDetailManager(data.getQueryParameter(TaplerMessageParser.QUERY_KEY_NAME));
		}
		detailManager.setLoadListener(mDetailListener);
		// The load is started with the signed-in user taken from TaplerCredentialManager.
		detailManager.startLoadUserDetail(TaplerCredentialManager.getInstance().getCurrentUser());
	}

	private void fillData(TaplerUser friend) {
		((AvatarImageView) findViewByName("tapler_avatar")).loadAvatarIcon(friend.getAvatarUrl(),
				friend.getAvatarId(), findDrawableIdByName("dormerex_ic_default_user"));
		((TextView) findViewByName("tapler_nickname")).setText(friend.getNickName());
		((TextView) findViewByName("tapler_credit")).setText(getString("dormerex_credit_count",
				friend.getCredit()));
		((TextView) findViewByName("tapler_recent_activities")).setText(getString("dormerex_follow") + ": "
				+ friend.getFolloweeCount() + " " + getString("dormerex_follower") + ": "
				+ friend.getFollowerCount());
		// A player who cannot be followed is treated as already followed, so the button offers
		// unfollow.
		showFollowingState(!friend.canFollow());
	}

	private void showFollowingState(boolean isFollowing) {
		mIsFollowing = isFollowing;
		// Hiding the progress bar here ends every load or follow/unfollow round, because each of
		// them finishes in this method.
		mProgressBar.setVisibility(View.GONE);
		mBtnFollow.setText(getText(isFollowing ? "dormerex_un_follow" : "dormerex_follow"));
		mBtnFollow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, FollowDialogActivity.class);
		intent.putExtra(FollowDialogActivity.KEY_FOLLOW_UNFOLLOW, mIsFollowing);
		// mFriend is set only after a successful detail load, and String.valueOf turns a null
		// nickname into the text "null".
		intent.putExtra(FollowDialogActivity.KEY_FRIEND, String.valueOf(mFriend.getNickName()));
		// The dialog is told whether this screen is stacked in a group, because inside a group it
		// calls updateFollowingState itself.
		intent.putExtra(FollowDialogActivity.KEY_IS_IN_GROUP, isChild());
		startActivityForResult(intent, REQUEST_CODE_FOLLOW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// In the group the dialog calls updateFollowingState itself.
		if (requestCode == REQUEST_CODE_FOLLOW && resultCode == Activity.RESULT_OK && !isChild()) {
			// mIsFollowing still holds the state the dialog was opened with, so true leads to an
			// unfollow and false to a follow.
			updateFollowingState(mIsFollowing);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Confirmed in the Follow dialog: unfollows the friend when isFollowing (the state the dialog
	 * was opened with), else follows.
	 */
	public void updateFollowingState(boolean isFollowing) {
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		// The button stays hidden and the progress bar shows until a listener callback calls
		// showFollowingState.
		mBtnFollow.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		if (isFollowing) {
			manager.setUnfollowListener(mUnfollowListener);
			manager.unfollowFriend(mFriend);
		} else {
			manager.setFollowFriendListener(mFollowListener);
			manager.followFriend(mFriend);
		}
	}

	/**
	 * Stacked in DormerexActivity, the keys go to the group, whose Back returns to the screen below.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isChild()) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private final LoadItemListener<TaplerUser> mDetailListener = new LoadItemListener<TaplerUser>() {
		@Override
		public void onLoadBegin() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadComplete(TaplerUser user, boolean success) {
			mProgressBar.setVisibility(View.GONE);
			if (success) {
				// Follow and unfollow act on this user, so they need a successful load first.
				mFriend = user;
				fillData(user);
			} else {
				mLoadResult.setText(getText("dormerex_not_found_tapler_msg"));
				mLoadResult.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadCancel() {
		}

		@Override
		public void onItemNotFound() {
		}
	};

	private final TaplerCredentialManager.TaplerFollowListener mFollowListener = new TaplerCredentialManager.TaplerFollowListener() {
		@Override
		public void onFollowComplete(TaplerAward award, boolean success) {
			if (!success) {
				Toast.makeText(FriendProfileActivity.this, getText("dormerex_follow_failed"), Toast.LENGTH_LONG).show();
			}
			// Success means the friend is now followed; on failure the button goes back to
			// "follow".
			showFollowingState(success);
		}

		@Override
		public void onFollowBegin() {
		}

		@Override
		public void onFollowCancel() {
			// A cancel restores the state from before the request.
			showFollowingState(mIsFollowing);
		}
	};

	private final TaplerCredentialManager.TaplerUnfollowListener mUnfollowListener = new TaplerCredentialManager.TaplerUnfollowListener() {
		@Override
		public void onUnfollowComplete(boolean success) {
			if (!success) {
				Toast.makeText(FriendProfileActivity.this, getText("dormerex_un_follow_failed"), Toast.LENGTH_LONG).show();
			}
			// Success means the friend is no longer followed; on failure the state stays following
			// and the button still offers unfollow.
			showFollowingState(!success);
		}

		@Override
		public void onUnfollowBegin() {
		}

		@Override
		public void onUnfollowCancel() {
			// A cancel leaves mIsFollowing as it was and shows the button again.
			showFollowingState(mIsFollowing);
		}
	};
}
