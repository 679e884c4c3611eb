/*
 * Lets the user sign in with another account by email and password, or branch off to sign-up or
 * password recovery. onClick looks up the four button ids by resource name and dispatches. signIn
 * checks the input locally, then passes it to the shared TaplerCredentialManager, whose callbacks
 * show and dismiss a progress dialog. The "startFromWelcome" flag read in onCreate decides where a
 * successful sign-in leads: back to the caller with a result code, or to MainActivity. Child
 * screens are started for result, and onActivityResult turns their RESULT_OK into a recovery-mail
 * request or a return to the caller.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dormerex.listener.LoadItemListener;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.businese.impl.RequestRecoveryMailManager;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.sdk.game.util.AlertDialogBuilder;
import com.dormerex.util.StringUtil;

@SdkExportModules(SdkModule.None)
public class SwitchAccountActivity extends SwitchAccountActivityView implements View.OnClickListener {
	/**
	 * Request codes tell onActivityResult which child screen a result came from.
	 */
	private final int REQUEST_CODE_RECOVERY_EMAIL = 0;
	private final int REQUEST_CODE_CREATE_NEW_ACCOUNT = 1;
	/**
	 * Decides where a successful sign-in or sign-up leads, and is passed on to the sign-up screen.
	 */
	private boolean isStartFromWelcomePanel;
	/**
	 * Created on each sign-in begin, so it holds only the most recent dialog.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to false when the extra is absent, so a plain launch goes to the dashboard
		// after a successful sign-in.
		isStartFromWelcomePanel = getIntent().getBooleanExtra("startFromWelcome", false);
	}

	@Override
	public void onClick(View view) {
		// Ids are resolved by name on every click rather than cached, and a view matching none of
		// the four ids is ignored.
		int signInViewId = findViewIdByName("sign_in");
		int cancelViewId = findViewIdByName("cancel");
		int createAccountButtonId = findViewIdByName("create_account");
		int findPwdViewId = findViewIdByName("forget_pwd");

		if(view.getId() == signInViewId) {
			String emailStr = getInputEmail();
			String passwordStr = getInputPasword();
			signIn(emailStr, passwordStr);

		} else if(view.getId() == cancelViewId) {
			finish();

		} else if(view.getId() == createAccountButtonId) {
			showCreateNewAccountDialog();

		} else if(view.getId() == findPwdViewId) {
			retrievePwd();
		}
	}

	protected void showCreateNewAccountDialog() {
		Intent signupIntent = new Intent(this, SignupActivity.class);
		signupIntent.putExtra("startFromWelcome", isStartFromWelcomePanel);
		// A RESULT_OK from sign-up arrives under request code 1 and closes this screen through
		// notifyWelcomePanel.
		startActivityForResult(signupIntent, REQUEST_CODE_CREATE_NEW_ACCOUNT);
	}

	/**
	 * for back to welcome panel to refresh UI.
	 */
	private void notifyWelcomePanel() {
		// The caller gets this result code only if it started this screen for a result.
		setResult(GameIntent.RESULT_CODE_SIGNIN_SUCCES);
		finish();
	}

	private void gotoDashboard() {
		Intent intent = new Intent(this, MainActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought forward
		// and the screens above it are removed, rather than a second copy being stacked; finish
		// then drops this screen too.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	protected void signIn(String emailStr, String passwordStr) {
		// Checks run in order, so an invalid email with an empty password shows only the email
		// message, and the manager is called only when both checks pass.
		if(!StringUtil.isEmailValid(emailStr)) {
			AlertDialogBuilder verifyDialog = new AlertDialogBuilder(this);
			verifyDialog.appendMsg(getText("dormerex_email_not_valid"));
			verifyDialog.appendPositiveButton(getText("dormerex_confirm"));
			verifyDialog.show();

		} else if(TextUtils.isEmpty(passwordStr)) {
			AlertDialogBuilder verifyDialog = new AlertDialogBuilder(this);
			verifyDialog.appendMsg(getText("dormerex_password_not_empty"));
			verifyDialog.appendPositiveButton(getText("dormerex_confirm"));
			verifyDialog.show();

		} else {
			TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
			// The listener is set before signIn so the begin and complete callbacks reach this
			// screen; onDestroy unregisters it.
			credentialManager.setSignInListener(mSignInListener);
			credentialManager.signIn(emailStr, passwordStr);
		}
	}

	private void retrievePwd() {
		Intent input = new Intent(this, RetrievePwdActivity.class);
		startActivityForResult(input, REQUEST_CODE_RECOVERY_EMAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled child screen does nothing; the recovery screen
		// must return its extras with an "email" string.
		if (requestCode == REQUEST_CODE_RECOVERY_EMAIL && resultCode == RESULT_OK) {
			Bundle args = data.getExtras();
			RequestRecoveryMailManager sendMailManager = new RequestRecoveryMailManager(args.getString("email"));
			sendMailManager.setLoadListener(mRetrievePwdListener);
			// Progress and outcome are reported only as toasts through mRetrievePwdListener.
			sendMailManager.startLoadingValide();
			
		} else if (requestCode == REQUEST_CODE_CREATE_NEW_ACCOUNT && resultCode == RESULT_OK) {
			notifyWelcomePanel();
		}
	}

	private final LoadItemListener<String> mRetrievePwdListener = new LoadItemListener<String>() {

		public void onLoadBegin() {
			Toast.makeText(getBaseContext(), getText("dormerex_sending_email"), Toast.LENGTH_LONG).show();
		}
		
		public void onLoadCancel() {

		}
		
		public void onLoadComplete(String emailStr, boolean success) {
			if (success) {
				Toast.makeText(getBaseContext(), getString("dormerex_pwd_recovery_successed", emailStr), 500).show();
			} else {
				Toast.makeText(getBaseContext(), getText("dormerex_pwd_recovery_failed"), 500).show();
			}
		}
		
		public void onItemNotFound() {
		}
	};

	private final TaplerCredentialManager.TaplerSignInListener mSignInListener = new TaplerCredentialManager.TaplerSignInListener() {
		@Override
		public void onSigninBegin() {
			// Skips the dialog while the activity is finishing, so no dialog is attached to a
			// closing window.
			if (!isFinishing()) {
				mProgressDialog = new ProgressDialog(SwitchAccountActivity.this);
				mProgressDialog.setMessage(getText("dormerex_signing_in"));
				mProgressDialog.show();
			}
		}

		@Override
		public void onSigninCancel() {
			if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onSigninComplete(TaplerOwner currentUser, TaplerOwner preUser, boolean isSuccess) {
			// The null check covers a complete callback that arrives with no dialog created, for
			// example when begin ran while finishing.
			if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// On failure the screen stays open with a toast so the user can retry.
			if (isSuccess) {
				if (isStartFromWelcomePanel) {
					notifyWelcomePanel();
				} else {
					gotoDashboard();
				}
			} else {
				Toast.makeText(getBaseContext(), findStringIdByName("dormerex_sign_in_error"), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
		// Unregistered before super.onDestroy so later sign-in callbacks no longer reach this
		// finished screen.
		credentialManager.unregisterSignInListener();
		super.onDestroy();
	}
}
