/*
 * Shows one of the user's own challenges in a window sized to the screen and lets the user edit,
 * delete or resend it. onCreate reads the challenge from the extras, sizes the window from the
 * display metrics and fills the views. Whether the challenge has expired decides which button area
 * shows. Delete and resend go through the ChallengeCenter singleton, which reports back through
 * mCancelChallengeListener or a SendChallengeHandler. Both handlers share one progress dialog, and
 * on success each sets an OK result carrying an operation code and then finishes. An OK result
 * from the edit screen is passed straight back to this screen's caller.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.game.ChallengeCenter;
import com.dormerex.model.Challenge;
import com.dormerex.model.ChallengeSquare;
import com.dormerex.model.ChallengeStatus;
import com.dormerex.model.GameRankingItem;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.services.WebServiceError;
import com.dormerex.util.Log;

@SdkExportModules(SdkModule.Challenge)
public class MyChallangeDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = MyChallangeDetailActivity.class.getSimpleName();
	/**
	 * onActivityResult matches this code to pick out the edit screen's result and forward it.
	 */
	private static final int REQUEST_CODE_UPDATE_CHALLENGE = 11;
	private TextView mSquareTitle;
	private TextView mShout;
	private TextView mCreatorRank;
	private TextView mStake;
	private View mValidArea;
	private View mExpiredArea;
	private TextView mChallengeStateTips;
	/**
	 * Set once in onCreate from the "challenge" extra and used by every button action.
	 */
	private Challenge mMyChallenge;
	/**
	 * Shared by the cancel and send callbacks: each begin callback replaces it with a new dialog,
	 * and the other callbacks dismiss it only when it exists and is showing.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView because Android rejects window features requested after
		// content is added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView("dormerex_mycreation_detail");
		mMyChallenge = (Challenge) getExtra("challenge");
		initContentView();
		// For a 1080 by 1920 screen the window becomes 880 by 1890 pixels: a fixed 200 narrower
		// and 30 shorter than the display.
		Window window = getWindow();
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Size the dialog-style window relative to the screen
		window.setLayout(dm.widthPixels - 200, dm.heightPixels - 30);
		window.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_welcome"));
		fillData(mMyChallenge);
	}

	@Override
	protected void onDestroy() {
		// ChallengeCenter is a singleton that outlives this activity, so both listeners are
		// cleared here and its callbacks no longer reach this activity.
		ChallengeCenter challengeCenter = ChallengeCenter.getInstance();
		challengeCenter.setCancelChallengeListener(null);
		challengeCenter.setSendChallengeListener(null);
		super.onDestroy();
	}

	private void initContentView() {
		mSquareTitle = (TextView) super.findViewByName("square_title");
		mShout = (TextView) super.findViewByName("shout");
		mCreatorRank = (TextView) super.findViewByName("creator_rank");
		mStake = (TextView) super.findViewByName("stake");
		mValidArea = super.findViewByName("my_creation_valid");
		mExpiredArea = super.findViewByName("my_creation_expired");
		mChallengeStateTips = (TextView) super.findViewByName("challenge_state_tips");
	}

	private void fillData(Challenge challenge) {
		// The title comes from the registered square matching the challenge's square id; without a
		// registration the title view is hidden, though its placeholder text is still set.
		ChallengeSquare challengeSquare = ChallengeCenter
				.getRegistedChallengeSquare(challenge.getSquareId());
		if (challengeSquare != null) {
			mSquareTitle.setVisibility(View.VISIBLE);
			mSquareTitle.setText(challengeSquare.getSquareTitle());
		} else {
			mSquareTitle.setVisibility(View.INVISIBLE);
			mSquareTitle.setText(getText("dormerex_square_title_not_set"));
		}
		if (challenge != null) {
			// Only Expired shows the expired area; every other status counts as valid and shows
			// the delete warning.
			if (challenge.getStatus() == ChallengeStatus.Expired) {
				mValidArea.setVisibility(View.GONE);
				mExpiredArea.setVisibility(View.VISIBLE);
				mChallengeStateTips.setText(getText("dormerex_challenge_expired_tips"));
			} else {
				mValidArea.setVisibility(View.VISIBLE);
				mExpiredArea.setVisibility(View.GONE);
				mChallengeStateTips.setText(getText("dormerex_delete_challenge_warnning"));
			}
			// The stake goes in as the first format argument as text, so a stake of 50 fills
			// dormerex_stake with "50".
			mStake.setText(this.getString("dormerex_stake",
					new Object[] { String.valueOf(challenge.getStake()) }));
			mShout.setText(challenge.getShout());
			GameRankingItem creatorScore = challenge.getCreatorScore();
			if (creatorScore != null) {
				mCreatorRank.setVisibility(View.VISIBLE);
				// Score data text wins over the numeric score when it is non-empty; both go
				// through the same dormerex_score format.
				if (TextUtils.isEmpty(creatorScore.getScoreData())) {
					mCreatorRank.setText(getString("dormerex_score",
							new Object[] { String.valueOf(creatorScore.getScore()) }));
				} else {
					mCreatorRank.setText(getString("dormerex_score",
							new Object[] { creatorScore.getScoreData() }));
				}
			} else {
				mCreatorRank.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Ids are resolved by name on each click and compared in turn; a view matching none of
		// them is ignored, and both delete buttons run the same delete flow.
		int btnEditId = findViewIdByName("btn_edit");
		int btnCancelId = findViewIdByName("btn_cancel");
		int btnDeleteId = findViewIdByName("btn_delete");
		int btnDeleteNowId = findViewIdByName("btn_delete_now");
		int btnSendAgainId = findViewIdByName("btn_send_again");
		if (view.getId() == btnEditId) {
			Intent intent = new Intent(this, CreateChallengeActivity.class);
			this.putExtra("challenge", mMyChallenge);
			// The edit screen's OK result is handled in onActivityResult.
			startActivityForResult(intent, REQUEST_CODE_UPDATE_CHALLENGE);
		} else if (view.getId() == btnCancelId) {
			this.finish();
		} else if (view.getId() == btnDeleteId) {
			deleteChallenge(mMyChallenge);
		} else if (view.getId() == btnDeleteNowId) {
			deleteChallenge(mMyChallenge);
		} else if (view.getId() == btnSendAgainId) {
			// The handler keeps the challenge being replaced so its success callback can report
			// both the old and the new one. It is registered before the resend starts, so it is in
			// place for the first callback.
			Challenge oldChallenge = mMyChallenge;
			ChallengeCenter challengeCenter = ChallengeCenter.getInstance();
			SendChallengeHandler sendChallengeHandler = new SendChallengeHandler(
					oldChallenge);
			challengeCenter.setSendChallengeListener(sendChallengeHandler);
			challengeCenter.sendChallengeAgain(oldChallenge);
		}
	}

	private void deleteChallenge(Challenge challenge) {
		ChallengeCenter challengeCenter = ChallengeCenter.getInstance();
		// Registered before the cancel starts so the begin callback can show the progress dialog.
		challengeCenter.setCancelChallengeListener(mCancelChallengeListener);
		challengeCenter.cancelChallenge(challenge);
	}

	/**
	 * Network error and cancellation only close the dialog. Failure also shows a toast. Success
	 * refreshes the user details, shows a toast, sets the delete result and finishes.
	 */
	private final ChallengeCenter.CancelChallengeListener mCancelChallengeListener = new ChallengeCenter.CancelChallengeListener() {
		@Override
		public void onCancelBegin() {
			mProgressDialog = new ProgressDialog(MyChallangeDetailActivity.this);
			mProgressDialog.setMessage(getText("dormerex_deleting"));
			mProgressDialog.show();
		}

		@Override
		public void onNetworkError() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onCancelCancel() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onCancelFail(WebServiceError error) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(MyChallangeDetailActivity.this,
					getText("dormerex_delete_challenge_fail"),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancelSuccess(Challenge challenge) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			TaplerCredentialManager credentialManager = TaplerCredentialManager
					.getInstance();
			credentialManager.refreshUserDetail();
			Toast.makeText(MyChallangeDetailActivity.this,
					getText("dormerex_delete_challenge_success"),
					Toast.LENGTH_LONG).show();
			// The result is set before finish so it reaches the caller along with the closing
			// activity.
			handleDeleteCallback(challenge);
			MyChallangeDetailActivity.this.finish();
		}
	};

	/**
	 * Holds the challenge being resent so onSendSuccess can report it alongside the new challenge
	 * it receives.
	 */
	private final class SendChallengeHandler implements
			ChallengeCenter.SendChallengeListener {
		private final Challenge mOldChallenge;

		public SendChallengeHandler(Challenge oldChallenge) {
			this.mOldChallenge = oldChallenge;
		}

		@Override
		public void onNetworkError() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onSendBegin() {
			mProgressDialog = new ProgressDialog(MyChallangeDetailActivity.this);
			mProgressDialog.setMessage(getText("dormerex_sending"));
			mProgressDialog.show();
		}

		@Override
		public void onSendCancel() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onSendFail(WebServiceError error) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Only the error code is logged; the user sees a generic failure toast.
			Log.i(TAG, "error code = " + error.getErrorCode());
			Toast.makeText(MyChallangeDetailActivity.this,
					getText("dormerex_send_challenge_fail"),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSendSuccess(Challenge newChallenge) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(MyChallangeDetailActivity.this,
					getText("dormerex_send_challenge_success"),
					Toast.LENGTH_LONG).show();
			// Sets the replace result before finish so the caller receives it.
			handleReplaceCallback(mOldChallenge, newChallenge);
			MyChallangeDetailActivity.this.finish();
		}
	};

	private void handleDeleteCallback(Challenge challenge) {
		Intent data = new Intent();
		// OPERATION_DELETE tells the caller what kind of change this screen made to the challenge.
		data.putExtra(GameIntent.EXTRA_CHALLENGE_OPERATION, GameIntent.OPERATION_DELETE);
		this.putExtra("challenge", challenge);
		setResult(RESULT_OK, data);
	}

	private void handleReplaceCallback(Challenge oldChallenge,
			Challenge newChallenge) {
		Intent data = new Intent();
		// OPERATION_REPLACE marks a resend, where the new challenge takes the old one's place.
		data.putExtra(GameIntent.EXTRA_CHALLENGE_OPERATION, GameIntent.OPERATION_REPLACE);
		this.putExtra("challenge", newChallenge);
		this.putExtra("OldChallenge", oldChallenge);
		setResult(RESULT_OK, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the edit screen is forwarded: its data becomes this activity's
		// result and the screen closes, while any other result leaves this screen open.
		if (requestCode == REQUEST_CODE_UPDATE_CHALLENGE
				&& resultCode == RESULT_OK) {
			Log.d(TAG, "data=" + data);
			MyChallangeDetailActivity.this.setResult(RESULT_OK, data);
			MyChallangeDetailActivity.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
