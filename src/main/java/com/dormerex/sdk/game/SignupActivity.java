/*
 * Validates the sign-up form and creates the account in two stages through the
 * TaplerCredentialManager singleton. If every field check passes, signUp installs a SignInListener
 * and calls generateNewAccount. When that sign-in completes successfully, the listener installs
 * mSignupListener and calls the manager's signUp with the captured email, password and nickname.
 * After a successful sign-up the subscription choice is recorded, then control either returns to
 * the caller with RESULT_OK or jumps to MainActivity, depending on isStartFromWelcome. Each stage
 * shows its own progress dialog while it runs.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dormerex.managers.ConfigManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.subscription.SubscriptionServiceClient;
import com.dormerex.services.subscription2.SubscriptionManager;
import com.dormerex.util.StringUtil;

@SdkExportModules(SdkModule.None)
public class SignupActivity extends SignupActivityView implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        final int btnCancelId = findViewIdByName("btn_cancel");
        final int btnSubmitId = findViewIdByName("btn_submit");
        final int btnSwitchID = findViewIdByName("btn_switch_account");

        // Ids are resolved by name on each click, and the clicked id is compared with each in
        // turn.
        final int id = view.getId();

        if (id == btnCancelId) {
            finish();
        } else if (id == btnSubmitId) {
            // All four fields are trimmed before validation, so a password made only of spaces
            // counts as empty.
            String userName = getUserName().trim();
            String email = getEmail().trim();
            String password = getPassword().trim();
            String confirmPwd = getConfirmPwd().trim();

            signUp(userName, email, password, confirmPwd);
        } else if (id == btnSwitchID) {
            final Intent intent = new Intent(SignupActivity.this,
                    SwitchAccountActivity.class);
            // CLEAR_TOP removes any activities above an existing SwitchAccountActivity in the
            // task; this screen is then finished as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported in a dialog. For example,
     * a valid email with a 5-character password reaches the length check and shows the too-short
     * message with 6.
     */
    protected void signUp(String userName, String email, String password,
            String confirmPwd) {

        if (!StringUtil.isEmailValid(email)) {

            showWarningDialog("", getText("dormerex_email_not_valid"),
                    getText("dormerex_confirm"), "");

        } else if (TextUtils.isEmpty(password)) {

            showWarningDialog("", getText("dormerex_password_not_empty"),
                    getText("dormerex_confirm"), "");

        } else if (password.length() < 6) {

            showWarningDialog("", getString("dormerex_password_too_short",
                    6),
                    getText("dormerex_confirm"), "");

        } else if (password.length() > 100) {

            showWarningDialog("", getString("dormerex_password_too_long",
                    100),
                    getText("dormerex_confirm"), "");

        } else if (!password.equals(confirmPwd)) {

            showWarningDialog("", getText("dormerex_password_not_same"),
                    getText("dormerex_confirm"), "");

        } else if (!StringUtil.isNickNameValid(userName)) {

            showWarningDialog("", getString("dormerex_nick_name_not_valid",
                    userName),
                    getText("dormerex_confirm"), "");

        } else {
            TaplerCredentialManager taplerCredentialManager = TaplerCredentialManager
                    .getInstance();

            // The listener is set before generateNewAccount so that it receives that call's begin
            // and complete callbacks.
            taplerCredentialManager.setSignInListener(new SignInListener(email,
                    password, userName));
            taplerCredentialManager.generateNewAccount();
        }
    }

    /**
     * Holds the validated credentials across the account-generation step so they can be passed to
     * the manager's signUp once sign-in succeeds.
     */
    private class SignInListener implements TaplerCredentialManager.TaplerSignInListener {

        private final String mEmail;
        private final String mPassword;
        private final String mNickName;

        /**
         * Created in onSigninBegin; the null checks in the other callbacks cover a cancel or
         * completion that arrives without a prior begin.
         */
        private ProgressDialog mProgressDialog;

        public SignInListener(String email, String password, String nickName) {
            mEmail = email;
            mPassword = password;
            mNickName = nickName;
        }

        @Override
        public void onSigninBegin() {
            mProgressDialog = new ProgressDialog(SignupActivity.this);
            mProgressDialog.setMessage(getText("dormerex_sign_up"));
            mProgressDialog.show();
        }

        @Override
        public void onSigninCancel() {
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onSigninComplete(TaplerOwner taplerOwner,
                TaplerOwner preTaplerOwner, boolean signed) {

            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // A failed sign-in only dismisses the progress dialog; no message is shown and the
            // form stays open.
            if (signed) {
                TaplerCredentialManager taplerCredentialManager = TaplerCredentialManager.getInstance();
                // Swapping in the sign-up listener just before the call chains the second stage
                // onto the first.
                taplerCredentialManager.setSignUpListener(mSignupListener);
                taplerCredentialManager.signUp(mEmail, mPassword, mNickName);
            }
        }

    }

    /**
     * Receives the outcome of the second stage; its progress dialog is separate from the one
     * SignInListener shows.
     */
    private final TaplerCredentialManager.TaplerSignUpListener mSignupListener = new TaplerCredentialManager.TaplerSignUpListener() {

        private ProgressDialog mProgressDialog;

        @Override
        public void onSignupBegin() {
            mProgressDialog = new ProgressDialog(SignupActivity.this);
            mProgressDialog.setMessage(getText("dormerex_sign_up"));
            mProgressDialog.show();
        }

        @Override
        public void onSignupCancel() {
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onSignupComplete(TaplerOwner taplerOwner, boolean signuped) {
            if (signuped) {
                // Subscription state is stored per nickname and is true only when the box is
                // checked and the subscribe call returns true.
                ConfigManager configManager = new ConfigManager(SignupActivity.this);

                if (mSubscriptionCheckBox.isChecked()) {
                    boolean subsribed = SubscriptionServiceClient.getInstance()
                            .subscribe(getPackageName(),
                                    taplerOwner.getEmail(), null);
                    configManager.setUserSubscript(taplerOwner.getNickName().toString(), subsribed);

                    // add subscription tips here
                    if (!subsribed) {
                        Toast.makeText(
                                getBaseContext(),
                                getText("dormerex_subscription_failed"),
                                Toast.LENGTH_LONG).show();
                    } else {
                        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
                        // The email is saved only after a successful subscribe.
                        subscriptionManager.saveSubscriptionEmail(taplerOwner.getEmail());
                    }
                } else {
                    configManager.setUserSubscript(taplerOwner.getNickName().toString(), false);
                }

                // startFromWelcome is false indicate that we need to go
                // {@link MainActivity} after sign up
                if (isStartFromWelcome) {
                    notifyWelcomePanel();
                } else {
                    gotoDashboard();
                }

                Toast.makeText(getBaseContext(),
                        getText("dormerex_signup_success"), Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(getBaseContext(),
                        getText("dormerex_signup_fail"), Toast.LENGTH_LONG).show();
            }

            // Dismissed after the navigation and toast calls, so the dialog closes whether sign-up
            // succeeded or failed.
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onEmailExist(String email) {
            String info = getText("dormerex_email_exist").toString();
            // The resource text is used as a format pattern, with the conflicting email as its
            // argument.
            Toast.makeText(getBaseContext(), String.format(info, email), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNickNameExist(String nickName) {
            String info = getText("dormerex_nick_name_exist").toString();
            Toast.makeText(getBaseContext(), String.format(info, nickName), Toast.LENGTH_LONG).show();
        }
    };

    private void notifyWelcomePanel() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void gotoDashboard() {
        Intent intent = new Intent(this, MainActivity.class);
        // With SINGLE_TOP plus CLEAR_TOP, an existing MainActivity in the task is brought forward
        // with the activities above it removed. It then receives the intent in onNewIntent instead
        // of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    /**
     * Shows a message with one positive button that only dismisses the dialog; callers pass an
     * empty title.
     */
    private void showWarningDialog(CharSequence title, CharSequence message,
            CharSequence singalString, CharSequence dualString) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message);

        builder.setPositiveButton(singalString, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
