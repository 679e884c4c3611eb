/*
 * Builds the sign-up form that SignupActivity extends. It inflates the layout, binds the input
 * fields, exposes their text through getters, and lets the caller override the title and message
 * through Intent extras. When the email field loses focus with text in it, the address is first
 * checked locally for format. If the network is up, it is then checked asynchronously for
 * availability through the TaplerCredentialManager. The result appears in a verify area that is
 * hidden again when the field regains focus.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.util.StringUtil;

@SdkExportModules(SdkModule.None)
public class SignupActivityView extends BaseActivity {

    /**
     * Read from the "startFromWelcome" extra, false when absent; SignupActivity uses it to decide
     * where to go after a successful sign-up.
     */
    public boolean isStartFromWelcome;

    public EditText mEmail;
    public EditText mUserName;
    public EditText mPassword;
    public EditText mConfirmPwd;
    public TextView mTitleView;
    public TextView mMessageView;

    public Button mBtnCancel;
    public Button mBtnSignup;

    private ProgressBar mVerifyProgress;
    private TextView mVerifyTips;
    private View mVerifyArea;

    /**
     * Public so the subclass can read whether the user opted into the subscription.
     */
    public CheckBox mSubscriptionCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // indicates whether the sign up panel was opened from the welcome
        // panel
        this.isStartFromWelcome = getIntent().getBooleanExtra("startFromWelcome",
                false);

        // setup layout
        setContentView("dormerex_sign_up");

        // Views must be bound before fillData writes into the title and message views.
        initContentView();

        fillData();
    }

    private void initContentView() {
        this.mUserName = (EditText) findViewByName("user_name_box");
        this.mEmail = (EditText) findViewByName("email_box");
        // Availability checking is tied to focus changes on this field only.
        this.mEmail.setOnFocusChangeListener(mEmailOnFocusChangeListener);

        this.mPassword = (EditText) findViewByName("password_box");
        this.mConfirmPwd = (EditText) findViewByName("confirm_pwd_box");

        this.mSubscriptionCheckBox = (CheckBox) findViewByName("subscription_check_box");

        this.mBtnSignup = (Button) findViewByName("btn_submit");
        this.mBtnCancel = (Button) findViewByName("btn_cancel");

        this.mTitleView = (TextView) findViewByName("title");
        this.mMessageView = (TextView) findViewByName("message");

        this.mVerifyTips = (TextView) findViewByName("verify_tips");
        this.mVerifyProgress = (ProgressBar) findViewByName("vefiry_progress");
        this.mVerifyArea = findViewByName("verify_area");
    }

    private final View.OnFocusChangeListener mEmailOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText emailBox = (EditText) v;
            String email = emailBox.getText().toString();

            // Empty input on focus loss skips the check, leaving the area hidden because gaining
            // focus already hid it.
            if (!hasFocus) {
                if (!TextUtils.isEmpty(email)) {
                    // first verify the email address legant
                    verifyEmail(email);
                }
            } else {
                // hide verify area for new input
                hideVefiryArea();
            }
        }
    };

    private void verifyEmail(String email) {
        // A malformed address fails immediately with the not-available message and no network
        // call.
        if (StringUtil.isEmailValid(email)) {

            boolean isNetworkAvailable = checkNetwork(this);

            // With no network nothing is shown, so the area stays hidden.
            if (isNetworkAvailable) {
                TaplerCredentialManager taplerCredentialManager = TaplerCredentialManager.getInstance();
                // The listener is set before the async check starts so that onCheckBegin is
                // received.
                taplerCredentialManager.setCheckEmailListener(mCheckEmailListener);
                taplerCredentialManager.checkEmailAsync(email);
            }
        } else {
            showVerifyResult(false);
        }
    }

    private final TaplerCredentialManager.CheckEmailListener mCheckEmailListener = new TaplerCredentialManager.CheckEmailListener() {

        @Override
        public void onCheckCancel() {
            hideVefiryArea();
        }

        @Override
        public void onCheckBegin() {
            showVerifyProgress();
        }

        @Override
        public void onCheckComplete(boolean exist) {
            // The manager reports whether the email already exists, so the flag is inverted: exist
            // being true means the address is not available.
            showVerifyResult(!exist);
        }

    };

    private void hideVefiryArea() {
        // INVISIBLE keeps the area's space in the layout, so the form does not shift when the
        // result appears.
        mVerifyArea.setVisibility(View.INVISIBLE);
    }

    private void showVerifyProgress() {
        mVerifyArea.setVisibility(View.VISIBLE);

        mVerifyProgress.setVisibility(View.VISIBLE);
        mVerifyTips.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the tips text in place of the spinner, in link color for an available address and in
     * red otherwise.
     */
    private void showVerifyResult(boolean isAvailable) {
        mVerifyArea.setVisibility(View.VISIBLE);

        mVerifyProgress.setVisibility(View.INVISIBLE);
        mVerifyTips.setVisibility(View.VISIBLE);

        if (isAvailable) {
            mVerifyTips.setTextColor(getColor("dormerex_link_color"));
            mVerifyTips
                    .setText(getText("dormerex_email_available"));
        } else {
            mVerifyTips.setTextColor(getColor("dormerex_red"));
            mVerifyTips
                    .setText(getText("dormerex_email_not_available"));
        }
    }

    private void fillData() {
        final Intent i = getIntent();
        final String title = i.getStringExtra("title");
        final String message = i.getStringExtra("message");

        // Extras replace the layout's default text only when present and non-empty.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }

        if (!TextUtils.isEmpty(message)) {
            mMessageView.setText(message);
        }
    }

    /**
     * Getters return untrimmed text; SignupActivity trims it before validating.
     */
    public String getEmail() {
        return mEmail.getText().toString();
    }

    public String getUserName() {
        return mUserName.getText().toString();
    }

    public String getPassword() {
        return mPassword.getText().toString();
    }

    public String getConfirmPwd() {
        return mConfirmPwd.getText().toString();
    }

}
