/*
 * Runs the welcome screen that signs the player in with the stored default account as soon as it
 * opens, provided the network is available. The stored account decides the mode: a registered
 * account means a real sign-in, and anything else means an account sync. SigninListener shows a
 * progress dialog while this runs and then routes the result. On success it posts a "Playing"
 * message, starts score and news work when those modules are enabled, and opens MainActivity. The
 * buttons either close the screen or open SwitchAccountActivity for a result, and the static
 * launch helpers start this screen at once or after a delay.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.TaplerCredentialManager.TaplerSignInListener;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.model.TaplerMessageType;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.ModuleChecker;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.businese.impl.NotificationBarNewsManager;
import com.dormerex.util.Log;

/**
 * Welcome screen. The welcome screen gives you an option to continue without the
 * dormerex service or sign in with a existing dormerex account.
 */
@SdkExportModules(SdkModule.None)
public class WelcomeActivity extends WelcomeActivityView implements OnClickListener {
	/**
	 * Serves as the request code for SwitchAccountActivity and also as the result code
	 * onActivityResult expects, so the dashboard opens only when that screen returns 10.
	 */
	private final static int REQUEST_CODE_SIGNIN = 10;
	/**
	 * Bundle keys under which onSaveInstanceState records the current sign-in state.
	 */
	private final static String EXTRA_SIGNIN_SUCCESS = "signinSuccess";

	private static String EXTRA_SIGNIN_COUNT = "SigninCount";
	private static String EXTRA_REQUEST_REGIST = "resquestRegist";
	private static String EXTRA_USER_NAME = "userName";
	private static String EXTRA_IS_REGIST = "isRegist";

	/**
	 * The only message BaseHandler acts on; LAUNCH_DELAY is the 2000 ms default used by
	 * launchDelay(Context).
	 */
	private static final int MSG_LAUNCH_APP = 0;
	private static final long LAUNCH_DELAY = 2000;

	/**
	 * Created in onSigninBegin and dismissed in onSigninComplete; it stays null when the sign-in
	 * began while the activity was finishing.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * mIsSign is true when the stored default account was registered, so the attempt is a real
	 * sign-in rather than an account sync.
	 */
	private class SigninListener implements TaplerSignInListener {
		private final boolean mIsSign;

		public SigninListener(boolean isSign) {
			mIsSign = isSign;
		}

		@Override
		public void onSigninBegin() {
			// A dialog is not shown on an activity that is already finishing, because its window
			// is going away.
			if (!isFinishing()) {
				mProgressDialog = new ProgressDialog(WelcomeActivity.this);
				if (mIsSign) {
					mProgressDialog.setMessage(getText("dormerex_signing_in"));
				} else {
					mProgressDialog.setMessage(getText("dormerex_synchronizing_account"));
				}
				mProgressDialog.show();
			}
		}

		@Override
		public void onSigninCancel() {

		}

		@Override
		public void onSigninComplete(TaplerOwner currentUser, TaplerOwner preUser, boolean success) {
			if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// In sign-in mode the panel is refilled whether the attempt succeeded or failed, and a
			// failure also shows a toast.
			if (mIsSign) {
				if (success) {
					handleSigninSuccess(currentUser);
				} else {
					handleSigninFail(currentUser);
				}

				fillData(currentUser);
			} else {
				// In sync mode only a successful result for a registered user moves on, and any
				// other outcome leaves the welcome choices on screen.
				if (success && currentUser.isRegisted()) {
					handleSigninSuccess(currentUser);
				}
			}

		}

	}

	private final String TAG = WelcomeActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The superclass sets the layout and finds the views first, so fillData has views to
		// update when the sign-in callback arrives.
		super.onCreate(savedInstanceState);

		TaplerDataManager dbManager = TaplerDataManager.getInstance();
		// Without network no sign-in starts, and the panel keeps its layout defaults.
		boolean isNetAvaliable = checkNetwork(this);
		if (isNetAvaliable) {
			TaplerOwner tapler = dbManager.queryDefaultTaplerAccount();
			if (tapler != null && tapler.isRegisted()) {
				signinWithDefault(true);
			} else {
				signinWithDefault(false);
			}
		}

	}

	private void signinWithDefault(boolean isSignin) {
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		// The listener is set before signInWithDefault is called, so the callbacks from this
		// attempt reach it.
		manager.setSignInListener(new SigninListener(isSignin));

		manager.signInWithDefault();
	}

	@Override
	public void onClick(View v) {
		// View ids are looked up by resource name on each click, and clicks on any other view are
		// ignored.
		int dntWantFunBtnId = this.findViewIdByName("btn_dont_want_fun");
		int enableDormerexBtnId = this.findViewIdByName("btn_enable_dormerex");

		int btnId = v.getId();

		if (btnId == dntWantFunBtnId) {
			finish();
		} else if (btnId == enableDormerexBtnId) {
			Intent intent = new Intent(this, SwitchAccountActivity.class);
			intent.putExtra("startFromWelcome", true);
			intent.putExtra("title", this.getText("dormerex_sign_in"));
			startActivityForResult(intent, REQUEST_CODE_SIGNIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SIGNIN && resultCode == REQUEST_CODE_SIGNIN) {
			gotoDashBoard();
		}
	}

	/**
	 * gotoDashBoard finishes this activity, so it has to run after the message, score and news
	 * steps.
	 */
	private void handleSigninSuccess(TaplerOwner tapler) {

		// 1. post message "Playing"
		// 2. submit score
		// 3. get news data
		// 4. go to main activity
		postPlayingMessage(tapler);
		if (ModuleChecker.isLeaderboardModuleEnable()) {
			LeaderboardCenter.startSubmitRestScore();
		}

		Log.d(TAG, "get News for notification bar");
		if (ModuleChecker.isNewsModuleEnable()) {
			NotificationBarNewsManager.getInstance(getBaseContext()).launch();
		}

		gotoDashBoard();
	}

	private void handleSigninFail(TaplerOwner tapler) {
		Toast.makeText(WelcomeActivity.this, findStringIdByName("dormerex_sign_in_error"),
				Toast.LENGTH_LONG).show();
	}

	private void postPlayingMessage(TaplerOwner tapler) {
		String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		// For example, nickname "player1" and app label "Puzzle" give "@player1 is playing
		// #Puzzle#".
		String playMsg = String.format("@%s is playing #%s#", tapler.getNickName(), appName);
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		manager.postMessage(TaplerMessageType.Playing, playMsg);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		TaplerOwner tapler = manager.getCurrentUser();
		boolean isSigninSuccess = manager.isSigninSuccess();
		outState.putBoolean(EXTRA_SIGNIN_SUCCESS, isSigninSuccess);

		// The user fields are saved only when a current user exists, while the success flag is
		// always saved.
		if (tapler != null) {
			outState.putInt(EXTRA_SIGNIN_COUNT, tapler.getSigninCount());
			outState.putBoolean(EXTRA_REQUEST_REGIST, tapler.isAlwaysRequestRegist());
			outState.putBoolean(EXTRA_IS_REGIST, tapler.isRegisted());
			outState.putString(EXTRA_USER_NAME, tapler.getNickName().toString());
		}

		super.onSaveInstanceState(outState);
	}

	private void gotoDashBoard() {
		Intent intent = new Intent(this, MainActivity.class);
		// With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity in the task is reused and
		// everything above it is cleared, and finish() then removes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Static, holding only a Context, so a pending delayed message keeps no reference to a
	 * WelcomeActivity instance.
	 */
	private static class BaseHandler extends Handler {
		private final Context mContext;

		public BaseHandler(Context context) {
			this.mContext = context;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LAUNCH_APP) {
				WelcomeActivity.launch(mContext);
			}
			super.handleMessage(msg);
		}

	}

	public static void launch(Context ctx) {
		Intent intent = new Intent(ctx, WelcomeActivity.class);
		// SINGLE_TOP reuses the welcome screen if it is already on top of the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(intent);
	}

	public static void launchDelay(Context ctx, long delayMillis) {
		// The no-argument Handler constructor binds to the calling thread's Looper, so this must
		// be called from a thread that has one, such as the main thread.
		final BaseHandler h = new BaseHandler(ctx);
		h.sendEmptyMessageDelayed(MSG_LAUNCH_APP, delayMillis);
	}

	public static void launchDelay(Context ctx) {
		launchDelay(ctx, LAUNCH_DELAY);
	}

}
