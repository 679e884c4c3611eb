/*
 * Shows a finished challenge in a window sized from the screen. initContentView binds the views,
 * then fillData writes the square title, a win, lose or draw message, and each side's avatar and
 * score from the Challenge passed as the "challenge" extra. The static submitScore starts the
 * other path: it registers a SubmitResultListener on the ChallengeCenter singleton and submits a
 * score. That listener shows a progress dialog while the submission runs and, on success,
 * refreshes the user detail and opens this activity.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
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
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.services.WebServiceError;
import com.dormerex.view.AvatarImageView;

@SdkExportModules(SdkModule.Challenge)
public class ChallengeResultActivity extends BaseActivity implements
		View.OnClickListener {
	private Challenge mChallenge;
	private TextView mChallengeMode;
	private TextView mCreatorScore;
	private TextView mReceiverScore;
	private AvatarImageView mCreatorIcon;
	private AvatarImageView mReceiverIcon;
	private TextView mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("dormerex_challenge_result");
		// A missing extra leaves mChallenge null, so fillData writes nothing and the layout's own
		// defaults remain.
		mChallenge = (Challenge) getExtra("challenge");
		// The views must be bound here, before fillData below dereferences the fields.
		this.initContentView();
		Window w = this.getWindow();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The window is the screen less 200 pixels across and 30 down, so a 1080 by 1920 screen
		// gives an 880 by 1890 window.
		w.setLayout(metrics.widthPixels - 200,
				metrics.heightPixels - 30);
		w.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_welcome"));
		fillData(mChallenge);
	}

	private void initContentView() {
		mChallengeMode = (TextView) findViewByName("challenge_mode");
		mResult = (TextView) findViewByName("result");
		mCreatorIcon = (AvatarImageView) findViewByName("creator_icon");
		mReceiverIcon = (AvatarImageView) findViewByName("receiver_icon");
		mCreatorScore = (TextView) findViewByName("creator_score");
		mReceiverScore = (TextView) findViewByName("receiver_score");
	}

	private void fillData(Challenge ch) {
		if (ch != null) {
			ChallengeSquare square = ChallengeCenter.getRegistedChallengeSquare(ch
					.getSquareId());
			if (square != null) {
				mChallengeMode.setVisibility(View.VISIBLE);
				mChallengeMode.setText(square.getSquareTitle());
			} else {
				// INVISIBLE rather than GONE keeps the mode label's space, so the rest of the
				// layout does not shift when the square is not registered.
				mChallengeMode.setVisibility(View.INVISIBLE);
				mChallengeMode.setText(getText("dormerex_square_title_not_set"));
			}
			// The result is read from the receiver's side, which matches the receiver score row
			// labelled "You" below.
			if (ch.getResult() == Challenge.RESULT_RECEIVER_WIN) {
				// The amount is twice the stake times three quarters in integer arithmetic: a
				// stake of 100 shows 150, and a stake of 3 gives 18 / 4 = 4.
				mResult.setText(getString("dormerex_win_tips",
						ch.getStake() * 2 * 3 / 4));
			} else if (ch.getResult()==Challenge.RESULT_RECEIVER_LOSE) {
				mResult.setText(    getString("dormerex_lose_tips",
                        ch.getStake())); 
			} else if (ch.getResult() == Challenge.RESULT_DRAW) {
				mResult.setText(getString("dormerex_draw_tips"));
			} else {
				mResult.setText(getString("dormerex_unknown"));
			}
			// Avatars are set even when a user is null, so a missing side still shows the default
			// icon.
			fillAvatra(ch.getCreator(), mCreatorIcon);
			fillAvatra(ch.getReceiver(), mReceiverIcon);
			GameRankingItem creatorScore = ch.getCreatorScore();
			GameRankingItem receiverScore = ch.getReceiverScore();
			TaplerUser creator = ch.getCreator();
			TaplerUser receiver = ch.getReceiver();
			// A score row is shown only when both the score and its user exist; otherwise GONE
			// removes it from the layout.
			if (creatorScore != null && creator != null) {
				mCreatorScore.setVisibility(View.VISIBLE);
				mCreatorScore.setText(creator.getNickName() + ":"
						+ creatorScore.getScore());
			} else {
				mCreatorScore.setVisibility(View.GONE);
			}
			if (receiverScore != null && receiver != null) {
				mReceiverScore.setVisibility(View.VISIBLE);
				mReceiverScore.setText("You" + ":" + receiverScore.getScore());
			} else {
				mReceiverScore.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Loads the player's avatar into the given view. Falls back to the default user icon when
	 * there is no such player.
	 */
	private void fillAvatra(TaplerUser creator, AvatarImageView creatorIcon) {

		// The default icon id is resolved on every call and is also handed to loadAvatarIcon
		// alongside the user's own avatar.
		int defaultIcon = findDrawableIdByName("dormerex_ic_default_user");
		if (creator != null) {
			creatorIcon.loadAvatarIcon(creator.getAvatarUrl(),
					creator.getAvatarId(), defaultIcon);
		} else {
			creatorIcon.setImageResource(defaultIcon);
		}
	}

	public static void submitScore(Context context, long score, String scoreData) {
		// The listener is set on the shared ChallengeCenter before submitChallengeResult, so
		// callbacks from this submission reach it; the given context is used for its dialog, toast
		// and result screen.
		ChallengeCenter challengeCenter = ChallengeCenter.getInstance();
		ChallengeCenter.SubmitChallengeListener submitlistener = new SubmitResultListener(context);
		challengeCenter.setSubmitChallengeListener(submitlistener);
		challengeCenter.submitChallengeResult(score, scoreData);

	}

	private static class SubmitResultListener extends BaseActivity implements
			ChallengeCenter.SubmitChallengeListener {
		private final Context mContext;
		/**
		 * The dialog is created only in onSubmitBegin. The other callbacks check for null and
		 * showing before dismissing, so they do nothing to it when no begin came first.
		 */
		private ProgressDialog mProgressDialog;

		public SubmitResultListener(Context context) {
			super();
			this.mContext = context;

		}

		@Override
		public void onNetworkError() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onSubmitBegin() {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("Submitting...");
			mProgressDialog.show();
		}

		@Override
		public void onSubmitCancel() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onSubmitFail(WebServiceError errorCode) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(mContext, "Fail to submit challenge result!",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSubmitSuccess(Challenge challenge) {
			// The current user's detail is refreshed only on success, before the result screen
			// opens.
			TaplerCredentialManager.getInstance().refreshUserDetail();
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The result screen is started from the submitting context, not from this listener.
			Intent intent=new Intent(mContext,ChallengeResultActivity.class);
			putExtra("challenge", challenge);
			mContext.startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		// The button id is resolved by name on each click, and clicks on any other view are
		// ignored.
		int okBtnId = findViewIdByName("btn_ok");
        if (v.getId() == okBtnId) {
            this.finish();
        }
	}

}
