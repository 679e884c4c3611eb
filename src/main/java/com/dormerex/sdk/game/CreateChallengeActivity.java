/*
 * Edits an existing challenge's shout and stake, then sends the change through ChallengeCenter.
 * The challenge is read from BaseActivity's shared store under "challenge". The stake is changed
 * in SetStakeActivity and kept in mStake. OK sends the challenge id, square id, shout and stake
 * through updateChallenge, and the listener drives a progress dialog and toasts. On success the
 * returned challenge replaces the shared "challenge" entry, so the caller reads the updated one,
 * and the screen finishes with RESULT_OK.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.game.ChallengeCenter;
import com.dormerex.model.Challenge;
import com.dormerex.model.ChallengeSquare;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.services.WebServiceError;

/**
 * Edits the shared "challenge" and returns "challengeOperation" 17.
 */
@SdkExportModules(SdkModule.Challenge)
public class CreateChallengeActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_SET_STAKE = 1;

	private Challenge mChallenge;
	private String mSquareId;
	private int mStake;

	private EditText mShout;
	private TextView mStakeView;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_create_challenge");

		mShout = (EditText) findViewByName("shout");
		// The caller must store the challenge under "challenge" before starting this screen,
		// because the lines below read from it without a check.
		mChallenge = (Challenge) getExtra("challenge");
		mSquareId = mChallenge.getSquareId();
		mStake = mChallenge.getStake();
		mShout.setText(mChallenge.getShout());

		// A square id that ChallengeCenter has not registered shows the "not set" title instead of
		// a square name.
		ChallengeSquare square = ChallengeCenter.getRegistedChallengeSquare(mSquareId);
		((TextView) findViewByName("square_title")).setText(square != null ? square.getSquareTitle()
				: getText("dormerex_square_title_not_set"));
		TaplerOwner user = TaplerCredentialManager.getInstance().getCurrentUser();
		((TextView) findViewByName("credits")).setText(getString("dormerex_credit_count",
				user != null ? String.valueOf(user.getCredit()) : getString("dormerex_n_a")));
		mStakeView = (TextView) findViewByName("stake");
		mStakeView.setText(getString("dormerex_stake", String.valueOf(mStake)));

		findViewByName("btn_stake").setOnClickListener(this);
		findViewByName("btn_ok").setOnClickListener(this);
		findViewByName("btn_cancel").setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		ChallengeCenter.getInstance().setUpdateChallengeListener(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == findViewIdByName("btn_stake")) {
			// With no signed-in user, SetStakeActivity is offered 0 credits.
			TaplerOwner user = TaplerCredentialManager.getInstance().getCurrentUser();
			Intent intent = new Intent(this, SetStakeActivity.class);
			intent.putExtra("Stake", mStake);
			intent.putExtra("Credits", user != null ? user.getCredit() : 0);
			startActivityForResult(intent, REQUEST_CODE_SET_STAKE);
		} else if (v.getId() == findViewIdByName("btn_ok")) {
			String shout = mShout.getText().toString();
			// An empty shout is refused here, and no request is sent.
			if (TextUtils.isEmpty(shout)) {
				Toast.makeText(this, getText("dormerex_shout_empty"), Toast.LENGTH_LONG).show();
			} else {
				ChallengeCenter center = ChallengeCenter.getInstance();
				// The listener is set before the request so that onUpdateBegin can show progress,
				// and onDestroy sets it back to null.
				center.setUpdateChallengeListener(mUpdateListener);
				center.updateChallenge(mChallenge.getChallengeId(), mSquareId, shout, mStake);
			}
		} else if (v.getId() == findViewIdByName("btn_cancel")) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SET_STAKE && resultCode == Activity.RESULT_OK) {
			// If the "Stake" extra is missing, the default argument keeps the current stake.
			mStake = data.getIntExtra("Stake", mStake);
			mStakeView.setText(getString("dormerex_stake", String.valueOf(mStake)));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showProgress(String message) {
		mProgressDialog = ProgressDialog.show(this, null, getText(message));
	}

	/**
	 * Closes the progress dialog and shows the message, if any.
	 */
	private void done(String message) {
		// The dialog may never have been shown, for example when a cancel comes without a begin,
		// so it is checked before dismissing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (message != null) {
			Toast.makeText(this, getText(message), Toast.LENGTH_LONG).show();
		}
	}

	private final ChallengeCenter.UpdateChallengeListener mUpdateListener = new ChallengeCenter.UpdateChallengeListener() {
		@Override
		public void onUpdateBegin() {
			showProgress("dormerex_updating_challenge");
		}

		@Override
		public void onUpdateSuccess(Challenge challenge) {
			done("dormerex_update_challenge_success");
			// Replacing the shared entry lets the screen that started this one read the updated
			// challenge with getExtra("challenge").
			putExtra("challenge", challenge);
			setResult(RESULT_OK, new Intent().putExtra(GameIntent.EXTRA_CHALLENGE_OPERATION, GameIntent.OPERATION_UPDATE));
			finish();
		}

		@Override
		public void onUpdateFail(WebServiceError error) {
			done("dormerex_update_challenge_fail");
		}

		@Override
		public void onUpdateCancel() {
			// A cancel only closes the progress dialog and shows no message.
			done(null);
		}

		@Override
		public void onNetworkError() {
			done("dormerex_networks_error");
		}
	};
}
