/*
 * Shows one challenge, passed in as the "challenge" extra, in a dialog-sized window, and lets the
 * user accept, decline, put it off or close it. onCreate sizes the window and fills the views from
 * the challenge, the ChallengeCenter square registry and the current user. onClick hands accept or
 * decline to the ChallengeCenter singleton after registering this activity's listener. The
 * listener callbacks show and dismiss a shared progress dialog, show toasts and finish the
 * activity on success. onDestroy clears both listeners from the singleton.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.services.WebServiceError;
import com.dormerex.util.Log;
import com.dormerex.view.AlwaysMarqueeTextView;
import com.dormerex.view.AvatarImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

@SdkExportModules(SdkModule.Challenge)
public class ChallengeDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "challenge" extra in onCreate. Accept and decline both send this same object
	 * to ChallengeCenter.
	 */
	private Challenge mCurrentChallenge;

	// 挑战弹出框布局控件
	private TextView mChallengeMode;
	private AlwaysMarqueeTextView mShout;
	private AvatarImageView mCreatorIcon;
	private TextView mStake;
	private TextView mCreatorRank;
	
	/**
	 * When the challenge has a creator, fillData shows exactly one of these two areas, depending
	 * on whether the current user is that creator. Without a creator, both keep their layout
	 * visibility.
	 */
	private View mBtnAreaCreatorNotMe;
	private View mBtnAreaCreatorIsMe;

	// 等待框
	private ProgressDialog mProgressDialog;

    /**
     * The HH pattern is the 24-hour clock, so 15:04:05 and 03:04:05 print as written.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss,MM/dd/yyyy");

    /**
     * Used as the log tag when accept or decline failures log their error code.
     */
    private final String TAG = ChallengeDetailActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, because Android rejects
		// window features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("dormerex_challenge_detail");
		initContentView();

		Window w = getWindow();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// The window is shrunk from the full display, for example a 1080x1920 display gives an
		// 880x1890 window.
		w.setLayout(displayMetrics.widthPixels - 200, displayMetrics.heightPixels - 30);
		w.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_welcome"));
		// If the extra is absent, this is null and fillData changes nothing, so the views keep
		// their layout values.
		mCurrentChallenge = (Challenge) getExtra("challenge");
		fillData(mCurrentChallenge);
	}

	@Override
	protected void onDestroy() {
		ChallengeCenter challengeCenter = ChallengeCenter.getInstance();
		// Clearing both listeners stops the singleton from calling back into this activity after
		// it is destroyed.
		challengeCenter.setAcceptChallengeListener(null);
		challengeCenter.setDeclineChallengeListener(null);
		super.onDestroy();
	}

	private void initContentView() {
		mChallengeMode = (TextView) findViewByName("challenge_mode");
		mShout = (AlwaysMarqueeTextView) findViewByName("shout");
		mCreatorIcon = (AvatarImageView) findViewByName("creator_icon");
		mStake = (TextView) findViewByName("stake");
		mCreatorRank = (TextView) findViewByName("creator_rank");
		mBtnAreaCreatorNotMe = findViewByName("area_creator_not_me");
		mBtnAreaCreatorIsMe = findViewByName("area_creator_is_me");
	}

	private void fillData(Challenge challenge) {
		if (null != challenge) {
			// The square is looked up by id among registered squares. If the id is not registered,
			// the title becomes INVISIBLE, which keeps its space, and holds a placeholder text.
			ChallengeSquare challengeSquare = ChallengeCenter.getRegistedChallengeSquare(challenge.getSquareId());
			
			if (null != challengeSquare) {
				mChallengeMode.setVisibility(View.VISIBLE);
				mChallengeMode.setText(challengeSquare.getSquareTitle());
			} else {
				mChallengeMode.setVisibility(View.INVISIBLE);
				mChallengeMode.setText(getText("dormerex_square_title_not_set"));
			}


			mShout.setText(challenge.getShout());
			// The stake number is formatted into the "dormerex_stake" string resource.
			mStake.setText(getString("dormerex_stake", String.valueOf(challenge.getStake())));
			
			GameRankingItem creatorScore = challenge.getCreatorScore();
			TaplerUser creator = challenge.getCreator();
			TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
			TaplerOwner currentUser = credentialManager.getCurrentUser();

			ChallengeCenter center = ChallengeCenter.getInstance();
			boolean isCreatorRankVisible = center.isCreatorRankVisible();

			// The rank line needs a score, a creator and the center's visibility flag. If any one
			// is missing, the line is removed with GONE.
			if (creatorScore != null && creator != null && isCreatorRankVisible) {
				mCreatorRank.setVisibility(View.VISIBLE);
				// A non-empty custom rank takes precedence. For example, an empty custom rank with
				// rank 3 shows the nickname with the numeric 3.
				if (TextUtils.isEmpty(creatorScore.getCustomRank())) {
					mCreatorRank.setText((getString("dormerex_user_rank", creator.getNickName(), String.valueOf(creatorScore.getRank()))));
				} else {
					mCreatorRank.setText((getString("dormerex_user_custom_rank", creator.getNickName(), creatorScore.getCustomRank())));
				}
			} else {
				mCreatorRank.setVisibility(View.GONE);
			}
			if (null != creator) {
				mCreatorIcon.loadAvatarIcon(creator.getAvatarUrl(), creator.getAvatarId(), findDrawableIdByName("dormerex_ic_default_user"));

				// With no signed-in user, or with a different user id, the current user is treated
				// as not the creator and gets the accept and decline area.
				if (currentUser != null && currentUser.getUserId().equals(creator.getUserId())) {
					mBtnAreaCreatorIsMe.setVisibility(View.VISIBLE);
					mBtnAreaCreatorNotMe.setVisibility(View.GONE);
				} else {
					mBtnAreaCreatorIsMe.setVisibility(View.GONE);
					mBtnAreaCreatorNotMe.setVisibility(View.VISIBLE);
				}
			} else {
				// With no creator, the default user drawable is shown instead of loading an
				// avatar.
				mCreatorIcon.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
			}
		}
	}

    @Override
    public void onClick(View view) {
        // Button ids are resolved by resource name on every click and compared with the clicked
        // view's id.
        int btnAcceptId = findViewIdByName("btn_accept");
        int btnLaterId = findViewIdByName("btn_later");
        int btnDeclineId = findViewIdByName("btn_decline");
        int btnBackId = findViewIdByName("btn_back");

        if (view.getId() == btnAcceptId) {
            // Accept challenge.

            TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
            TaplerOwner currentUser = credentialManager.getCurrentUser();

            // With no signed-in user, an accept click does nothing.
            if (currentUser == null) {
                return;
            }

            // A stake equal to the credit is allowed. For example, stake 50 with credit 50 sends
            // the accept request, while credit 40 only shows the toast and sends nothing.
            if (mCurrentChallenge.getStake() <= currentUser.getCredit()) {
                ChallengeCenter center = ChallengeCenter.getInstance();
                // The listener is registered before the request so that onAcceptBegin and the
                // result callbacks reach this activity.
                center.setAcceptChallengeListener(mAcceptChallengeListener);
                center.acceptChallenge(mCurrentChallenge);
            } else {
                // Current user's credit is not enough to take this challenge.
                Toast.makeText(this, getText("dormerex_not_enough_stake_to_take_challenge"), Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == btnLaterId) {
            // Do later.
            finish();
        } else if (view.getId() == btnDeclineId) {
            // Decline challenge.
            ChallengeCenter center = ChallengeCenter.getInstance();
            // The decline listener is registered before the request for the same reason as accept.
            center.setDeclineChallengeListener(mDeclineChallengeListener);
            center.declineChallenge(mCurrentChallenge);
        } else if (view.getId() == btnBackId) {
            // Back behaves like "later": the activity closes without contacting the server.
            finish();
        }
    }

    /**
     * Change this listener content to set accept challenge behavior.
     */
	private final ChallengeCenter.AcceptChallengeListener mAcceptChallengeListener = new ChallengeCenter.AcceptChallengeListener() {

		@Override
		public void onAcceptSuccess(final Challenge challenge) {
			// The dialog exists only if onAcceptBegin ran, so it is checked for null and for
			// showing before dismissing.
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The completion deadline, in milliseconds, is formatted with dateFormat into the
			// success message.
			Toast.makeText(ChallengeDetailActivity.this, getString("dormerex_accept_challenge_success", dateFormat.format(new Date(challenge.getCompleteDeadline()))),
					Toast.LENGTH_LONG).show();

            Intent data = new Intent();
            // The result intent returned with RESULT_OK carries OPERATION_DELETE under
            // EXTRA_CHALLENGE_OPERATION.
            data.putExtra(GameIntent.EXTRA_CHALLENGE_OPERATION, GameIntent.OPERATION_DELETE);
            putExtra("challenge", challenge);
            setResult(RESULT_OK, data);

			// Directly return to game.
			finish();

            // finish only schedules teardown, so this code still runs. The action registered for
            // the challenge's square, if any, receives the accepted challenge.
            ChallengeCenter.AcceptChallengeAction acceptChallengeAction =
                    ChallengeCenter.getAcceptChallengeAction(challenge.getSquareId());
            if (acceptChallengeAction != null) {
                acceptChallengeAction.onAccept(challenge.getSquareId(), challenge);
            }
		}

		@Override
		public void onAcceptFail(WebServiceError errorCode) {
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
            // The error code is only logged. The user sees the same "already taken" toast for
            // every failure code.
            Log.d(TAG, "error code = " + errorCode.getErrorCode());
			checkNetwork(ChallengeDetailActivity.this);
			Toast.makeText(ChallengeDetailActivity.this, getText("dormerex_challenge_already_been_take"), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onNetworkError() {
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			checkNetwork(ChallengeDetailActivity.this);
			Toast.makeText(ChallengeDetailActivity.this, getText("dormerex_networks_error"), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onAcceptBegin() {
			// Each begin creates a new dialog and replaces the field, and the later callbacks
			// dismiss that one.
			mProgressDialog = new ProgressDialog(ChallengeDetailActivity.this);
			mProgressDialog.setMessage(getText("dormerex_accepting"));
			mProgressDialog.show();
		}

		@Override
		public void onAcceptCancel() {
			// Cancel only dismisses the dialog; the activity stays open.
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	};

    /**
     * Change this listener content to set decline challenge behavior.
     */
	private final ChallengeCenter.DeclineChallengeListener mDeclineChallengeListener = new ChallengeCenter.DeclineChallengeListener() {

		@Override
		public void onDeclineBegin() {
			// Decline shares the same dialog field as accept.
			mProgressDialog = new ProgressDialog(ChallengeDetailActivity.this);
			mProgressDialog.setMessage(getText("dormerex_declining"));
			mProgressDialog.show();
		}

		// A successful decline finishes the activity without setting a result, unlike a successful
		// accept.
		@Override
		public void onDeclineSuccess(Challenge challenge) {
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Directly return to game.
			finish();
		}

		@Override
		public void onDeclineFail(WebServiceError errorCode) {
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// After the network check, the failure toast shows the same message as a failed
			// accept.
			checkNetwork(ChallengeDetailActivity.this);
            Log.d(TAG, "error code = " + errorCode.getErrorCode());
			Toast.makeText(ChallengeDetailActivity.this, getText("dormerex_challenge_already_been_take"), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onNetworkError() {
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			checkNetwork(ChallengeDetailActivity.this);
			Toast.makeText(ChallengeDetailActivity.this, getText("dormerex_networks_error"), Toast.LENGTH_LONG).show();
			checkNetwork(ChallengeDetailActivity.this);
		}

		// Cancel dismisses the dialog and leaves the activity open.
		@Override
		public void onDeclineCancel() {
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	};
}
