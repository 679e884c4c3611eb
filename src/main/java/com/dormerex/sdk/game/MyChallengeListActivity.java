/*
 * Shows the signed-in user's own challenges and lets the user open, edit or delete each one.
 * onCreate binds the header views, fills them from the current user and asks the shared
 * ChallengeCenter to load the user's challenges. mLoadUserChalengeListener builds the list adapter
 * only when that load succeeds. A long press records the row's challenge in mSelectedChallenge,
 * and the context-menu handler then either opens an editor for result or asks ChallengeCenter to
 * cancel the challenge, with mDeleteChallengeListener removing the row on success. Results
 * returned from the editor or detail screen are applied to the adapter in onActivityResult, and
 * both listeners are cleared from ChallengeCenter in onDestroy.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.game.ChallengeCenter;
import com.dormerex.model.Challenge;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.MyChallengeListAdapter;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.services.WebServiceError;
import com.dormerex.util.ImageManager;
import com.dormerex.util.Log;
import com.dormerex.view.AutoLoadListView;
import com.dormerex.view.AvatarImageView;

import java.util.List;

@SdkExportModules(SdkModule.Challenge)
public class MyChallengeListActivity extends BaseActivity {

	/**
	 * Both the edit and detail screens use this one request code, so onActivityResult handles
	 * their results the same way.
	 */
	private static final int REQUEST_CODE_UPDATE_CHALLENGE_LIST = 0;

	/**
	 * The load and delete listeners share this one dialog field; each begin callback replaces it,
	 * and every end callback dismisses it only if it is still showing.
	 */
	private ProgressDialog mProgressDialog;
	private AvatarImageView mUserIcon;
	private TextView mUserName;
	private TextView mCredits;
	private TextView mUserRank;
	private AutoLoadListView mChallengeList;
	private TextView mLoadResult;
	/**
	 * This stays null until the first successful load, which is why the click handler and the
	 * list-edit helpers check it before use.
	 */
	private MyChallengeListAdapter myChallengeListAdapter;
	/**
	 * This is set when the context menu is built and read when a menu item is chosen, so those two
	 * calls must happen in that order.
	 */
	private Challenge mSelectedChallenge;

	/**
	 * These item ids are passed to menu.add and compared again in onContextItemSelected.
	 */
	private final int MENU_INDEX_EDIT = 0;
	private final int MENU_INDEX_DELETE = 1;
	private final String TAG = MyChallengeListActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView("dormerex_mycreation_list");
		initContentView();
		TaplerOwner currentUser = TaplerCredentialManager.getInstance().getCurrentUser();
		fillData(currentUser);
		startLoadMyChallenge();
	}

	@Override
	protected void onDestroy() {
		// ChallengeCenter is a shared instance, so the listeners this activity registered are
		// replaced with null here instead of being left pointing at a destroyed screen.
		ChallengeCenter challengeCenter = ChallengeCenter.getInstance();
		challengeCenter.setLoadUserChallengeListener(null);
		challengeCenter.setCancelChallengeListener(null);
		// A load or delete may still be running, so a visible dialog is dismissed before the
		// window goes away.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initContentView() {
		mUserIcon = (AvatarImageView) findViewByName("user_icon");
		mUserName = (TextView) findViewByName("user_name");
		mCredits = (TextView) findViewByName("credit");
		mUserRank = (TextView) findViewByName("rank");
		mChallengeList = (AutoLoadListView) findViewByName("challenge_list");
		mChallengeList.setOnItemClickListener(mChallengeOnClickListener);
		// Use contextMenu
		mChallengeList.setOnCreateContextMenuListener(mOnCreateContextMenuListener);
		mLoadResult = (TextView) findViewByName("load_result");
	}

	private final View.OnCreateContextMenuListener mOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// For an AdapterView, Android passes AdapterContextMenuInfo, and its position selects
			// the long-pressed row from the adapter.
			AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			mSelectedChallenge = (Challenge) myChallengeListAdapter
					.getItem(adapterContextMenuInfo.position);
			menu.setHeaderTitle(getText("dormerex_challenge"));
			menu.add(0, MENU_INDEX_EDIT, 0, getText("dormerex_edit"));
			menu.add(0, MENU_INDEX_DELETE, 0, getText("dormerex_delete"));

		}

	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Edit opens the creation screen for result, while delete goes straight to the server call
		// with no confirmation step.
		if (item.getItemId() == MENU_INDEX_EDIT) {
			Intent intent = new Intent(MyChallengeListActivity.this,
					CreateChallengeActivity.class);
			putExtra("challenge", mSelectedChallenge);
			startActivityForResult(intent, REQUEST_CODE_UPDATE_CHALLENGE_LIST);
		} else if (item.getItemId() == MENU_INDEX_DELETE) {
			deleteChallenge(mSelectedChallenge);
		}
		return super.onContextItemSelected(item);
	}

	private void deleteChallenge(Challenge challenge) {
		ChallengeCenter challengeCenter = ChallengeCenter.getInstance();
		// Set listener
		challengeCenter.setCancelChallengeListener(mDeleteChallengeListener);
		challengeCenter.cancelChallenge(challenge);
	}

	private void fillData(TaplerOwner currentUser) {
		// hide rank
		mUserRank.setVisibility(View.INVISIBLE);

		int defaultUserIconRes = findDrawableIdByName("dormerex_ic_default_user");
		// Without a signed-in user, the header falls back to the default icon and a not-available
		// text for both name and credits.
		if (currentUser != null) {
			mUserIcon.loadAvatarIcon(currentUser.getAvatarUrl(),
					currentUser.getAvatarId(), defaultUserIconRes);
			mUserName.setText(currentUser.getNickName());
			mCredits.setText(getString("dormerex_credit_count",
					String.valueOf(currentUser.getCredit())));
		} else {
			mUserIcon.setImageResource(defaultUserIconRes);
			mUserName.setText(getText("dormerex_n_a"));
			mCredits.setText(getText("dormerex_n_a"));
		}
	}

	private final AdapterView.OnItemClickListener mChallengeOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (myChallengeListAdapter != null) {
				Challenge challenge = (Challenge) myChallengeListAdapter.getItem(position);
				Intent intent = new Intent(MyChallengeListActivity.this,
						MyChallangeDetailActivity.class);
				putExtra("challenge", challenge);
				startActivityForResult(intent,
						REQUEST_CODE_UPDATE_CHALLENGE_LIST);
			}
		}
	};

	private final LoadListListener<Challenge> mLoadUserChalengeListener = new LoadListListener<Challenge>() {

		@Override
		public void onLoadBegin() {
			mProgressDialog = new ProgressDialog(MyChallengeListActivity.this);
			mProgressDialog.setMessage(getText("dormerex_loading"));
			mProgressDialog.show();

		}

		@Override
		public void onLoadComplete(List<Challenge> resultList,
				LoadState loadState) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// On success the list gets loading and retry footers from layout resources before a
			// freshly built adapter is set. NoData and ServerError hide the list and show a
			// message in mLoadResult instead, and any other state leaves the views unchanged.
			if (loadState == LoadState.Success) {
				printChallengeList(resultList);
				mLoadResult.setVisibility(View.GONE);
				mChallengeList.setVisibility(View.VISIBLE);
				// A new adapter replaces any earlier one, so later edits made through
				// myChallengeListAdapter affect only this newest list.
				myChallengeListAdapter = new MyChallengeListAdapter(
						MyChallengeListActivity.this, ImageManager.getInstance(),
						resultList);
				mChallengeList
						.addLoadingView(findLayoutIdByName("dormerex_loading_view"));
				mChallengeList.addRetryView(
						findLayoutIdByName("dormerex_retry_item"),
						findViewIdByName("retry_btn"));
				mChallengeList.setAdapter(myChallengeListAdapter);
			} else if (loadState == LoadState.NoData) {
				mLoadResult.setVisibility(View.VISIBLE);
				mLoadResult.setText(getText("dormerex_no_data"));
				mChallengeList.setVisibility(View.GONE);
			} else if (loadState == LoadState.ServerError) {
				mLoadResult.setVisibility(View.VISIBLE);
				mLoadResult.setText(getText("dormerex_load_fail"));
				mChallengeList.setVisibility(View.GONE);
			}

		}

		@Override
		public void onLoadCancel() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	};

	private void startLoadMyChallenge() {
		ChallengeCenter challengeCenter = ChallengeCenter.getInstance();
		// The listener is set before loadUserChallenges so that onLoadBegin and onLoadComplete
		// reach this activity.
		challengeCenter
				.setLoadUserChallengeListener(mLoadUserChalengeListener);
		challengeCenter.loadUserChallenges();
	}

	private void printChallengeList(List<Challenge> challengeList) {
		// This logs the id, shout and stake of each loaded challenge at debug level, and a null
		// list logs nothing.
		if (challengeList != null) {
			for (int i = 0; i < challengeList.size(); i++) {
				Challenge challenge = challengeList.get(i);
				Log.d(TAG, "Challenge id:%s,shout:%s,stake:%s",
						challenge.getChallengeId(), challenge.getShout(), String.valueOf(challenge.getStake()));
			}
		}
	}

	private final ChallengeCenter.CancelChallengeListener mDeleteChallengeListener = new ChallengeCenter.CancelChallengeListener() {

		@Override
		public void onCancelBegin() {
			mProgressDialog = new ProgressDialog(MyChallengeListActivity.this);
			mProgressDialog.setMessage(getText("dormerex_deleting"));
			mProgressDialog.show();

		}

		@Override
		public void onCancelCancel() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

		}

		@Override
		public void onCancelSuccess(Challenge challenge) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The challenge handed back by ChallengeCenter is the one removed from the adapter,
			// and nothing happens if no list has been loaded.
			removeChallengeFromList(challenge, myChallengeListAdapter);
			Toast.makeText(MyChallengeListActivity.this,
					getText("dormerex_delete_challenge_success"),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancelFail(WebServiceError errorCode) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The toast text is the same for every error code; the code itself is only written to
			// the info log.
			checkNetwork(MyChallengeListActivity.this);
			Log.i(TAG, "error code = " + errorCode.getErrorCode());
			// Challenge Already been accepted
			Toast.makeText(MyChallengeListActivity.this,
					getText("dormerex_challenge_already_been_take"),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onNetworkError() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// A network error only dismisses the dialog and runs the base class's network check,
			// with no toast.
			checkNetwork(MyChallengeListActivity.this);

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK and a non-null intent are applied, so a cancelled screen
		// leaves the list as it is.
		if (requestCode == REQUEST_CODE_UPDATE_CHALLENGE_LIST
				&& resultCode == RESULT_OK) {
			if (data != null) {
				// The operation code defaults to 0 when the returning screen sets none, and a code
				// matching no branch changes nothing.
				int operationCode = data.getIntExtra(GameIntent.EXTRA_CHALLENGE_OPERATION, 0);
				Challenge challenge = (Challenge) getExtra("challenge");
				if (operationCode == GameIntent.OPERATION_DELETE) {
					removeChallengeFromList(challenge, myChallengeListAdapter);
				} else if (operationCode == GameIntent.OPERATION_UPDATE) {
					updateChallengeToList(challenge, myChallengeListAdapter);
				} else if (operationCode == GameIntent.OPERATION_REPLACE) {
					// A replace needs both the old and the new challenge, and replaceChallenge
					// does nothing if either one is null.
					Challenge oldChallenge = (Challenge) getExtra("OldChallenge");
					replaceChallenge(oldChallenge, challenge, myChallengeListAdapter);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void removeChallengeFromList(Challenge challenge, MyChallengeListAdapter challengeListAdapter) {
		Log.d(TAG, "Remove challenge from listview...");
		// Both guards are needed because the challenge may be missing from the result and the
		// adapter is null before a successful load.
		if (challenge != null && challengeListAdapter != null) {
			challengeListAdapter.remove(challenge);
		}
	}

	private void updateChallengeToList(Challenge challenge,
			MyChallengeListAdapter challengeListAdapter) {
		Log.d(TAG, "Update challenge to listview...");
		if (challenge != null && challengeListAdapter != null) {
			challengeListAdapter.updateItem(challenge);
		}
	}

	private void replaceChallenge(Challenge oldChallenge,
			Challenge newChallenge, MyChallengeListAdapter challengeListAdapter) {
		if (oldChallenge != null && newChallenge != null && challengeListAdapter != null) {
			challengeListAdapter.replaceItem(oldChallenge, newChallenge);
		}
	}

}
