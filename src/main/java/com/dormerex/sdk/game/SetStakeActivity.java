/*
 * Lets the player pick a stake between MIN_STAKE and MAX_STAKE in a dialog-styled screen and
 * returns it to the caller. The starting stake and the available credits arrive as Intent extras.
 * A TextWatcher clamps typed values into range, and the increase and reduce buttons step the value
 * by one within the same bounds. The set button checks the value against the signed-in user's
 * credit, then finishes with RESULT_OK and the "Stake" extra; cancel finishes with
 * RESULT_CANCELED.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;

@SdkExportModules(value = SdkModule.Challenge)
public class SetStakeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Inclusive bounds shared by the watcher, the step buttons and the tips text.
     */
    private static final int MAX_STAKE = 50;
    private static final int MIN_STAKE = 1;

    private TextView mSetTipsTextView;
    private EditText mStakeValueEditText;
    /**
     * Credits passed in by the caller and used only in the tips text; the set button compares
     * against the current user's credit instead.
     */
    private int mUserCredits;
    private int mCurrentStake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs to come before setContentView, which is when the window decor is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView("dormerex_set_stake");

        initContentView();

        // get default value for current stake and available user credits
        Intent startIntent = getIntent();
        // Defaults of 20 and 0 apply when the caller omits the extras.
        mCurrentStake = startIntent.getIntExtra("Stake", 20);
        mUserCredits = startIntent.getIntExtra("Credits", 0);

        Window window = getWindow();

        window.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_dialog"));

        // Runs after the extras are read, since it displays mCurrentStake and mUserCredits.
        fillData();
    }

    private void initContentView() {
        mStakeValueEditText = (EditText) findViewByName("stake_value");
        mSetTipsTextView = (TextView) findViewByName("set_tips");
    }

    private void fillData() {
        // stake value
        mStakeValueEditText.setText(String.valueOf(mCurrentStake));
        // Attached after the initial setText, so the starting value is shown as passed in and is
        // not clamped until the user edits it.
        mStakeValueEditText.addTextChangedListener(mTextWatcher);

        // stake tips
        mSetTipsTextView.setText(getString("dormerex_set_stake_tips", String
                .valueOf(MIN_STAKE), String.valueOf(MAX_STAKE), String
                .valueOf(mUserCredits)));
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty or non-digit text, including a leading minus sign, is left alone; only
            // digits-only values are checked against the bounds.
            String currentValue = s.toString();
            if (!TextUtils.isEmpty(currentValue)
                    && TextUtils.isDigitsOnly(currentValue)) {
                // A digits-only string too long for an int fails to parse and counts as over the
                // maximum.
                int currentIntValue = MAX_STAKE + 1;
                try {
                    currentIntValue = Integer.parseInt(currentValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Example: typing "75" parses to 75, which exceeds 50, so the field is replaced
                // with "50". That setText fires this watcher again, but 50 is in range, so the
                // recursion stops there. Likewise "0" becomes "1".
                if (currentIntValue > MAX_STAKE) {
                    // over maxium value
                    mStakeValueEditText.setText(String.valueOf(MAX_STAKE));

                    Toast.makeText(
                            SetStakeActivity.this,
                            getString("dormerex_max_stake_tips",
                                    MAX_STAKE),
                            Toast.LENGTH_LONG).show();
                } else if (currentIntValue < MIN_STAKE) {
                    // lower mininium value
                    mStakeValueEditText.setText(String
                            .valueOf(MIN_STAKE));

                    Toast.makeText(
                            SetStakeActivity.this,
                            getString("dormerex_min_stake_tips",
                                    MIN_STAKE),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Ids are looked up by resource name on each click and compared with the clicked view's
        // id.
        final int btnAddId = findViewIdByName("btn_increase");
        final int btnReduceId = findViewIdByName("btn_reduce");
        final int btnSetId = findViewIdByName("btn_set");
        final int btnCancelId = findViewIdByName("btn_cancel");

        if (v.getId() == btnAddId) {
            // increase stake value by 1
            increaseStakeValue(mStakeValueEditText);
        } else if (v.getId() == btnReduceId) {
            // reduce stake value by 1
            reduceStakeValue(mStakeValueEditText);
        } else if (v.getId() == btnSetId) {
            // set stake value
            TaplerCredentialManager taplerCredentialManager = TaplerCredentialManager
                    .getInstance();
            // May be null when no user is signed in; the set button then does nothing.
            TaplerOwner taplerOwner = taplerCredentialManager.getCurrentUser();

            String stake = mStakeValueEditText.getText().toString();

            if (!TextUtils.isEmpty(stake)) {
                int stakeValue;
                try {
                    // Unparseable text such as "12a" turns the click into a no-op with no feedback
                    // to the user.
                    stakeValue = Integer.parseInt(stake);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }

                // set stake value to current user
                if (null != taplerOwner) {
                    // check current stake value is equal or less than user
                    // credits first
                    if (stakeValue <= taplerOwner.getCredit()) {
                        final Intent intent = new Intent();

                        // pass stake value back
                        intent.putExtra("Stake", stakeValue);

                        setResult(Activity.RESULT_OK, intent);

                        finish();
                    } else {
                        Toast.makeText(
                                this,
                                getString(
                                        "dormerex_stake_more_than_credit",
                                        String.valueOf(taplerOwner.getCredit())),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // show tips
                Toast.makeText(this, getText("dormerex_stake_is_empty"),
                        Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == btnCancelId) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Reads the field, adds one and writes the result back, capping it at MAX_STAKE. Non-digit
     * text is silently ignored, and empty text shows a tip.
     */
    private void increaseStakeValue(EditText editText) {
        String text = editText.getText().toString();

        if (!TextUtils.isEmpty(text)) {
            if (TextUtils.isDigitsOnly(text)) {
                int stakeValue = Integer.parseInt(text);
                stakeValue++;

                // the maxiumn stake value is 50
                if (stakeValue > MAX_STAKE) {
                    Toast.makeText(
                            this,
                            getString("dormerex_max_stake_tips",
                                    MAX_STAKE),
                            Toast.LENGTH_LONG).show();

                    stakeValue = MAX_STAKE;
                }

                editText.setText(String.valueOf(stakeValue));
            }
        } else {
            // show tips
            Toast.makeText(this, getText("dormerex_stake_is_empty"),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirror of increaseStakeValue: subtracts one and floors at MIN_STAKE, so "1" becomes 0, shows
     * the minimum tip and is rewritten as 1.
     */
    private void reduceStakeValue(EditText editText) {
        String text = editText.getText().toString();

        if (!TextUtils.isEmpty(text)) {
            if (TextUtils.isDigitsOnly(text)) {
                int stakeValue = Integer.parseInt(text);
                stakeValue--;

                // the minium stake value is 1
                if (stakeValue < MIN_STAKE) {
                    Toast.makeText(
                            this,
                            getString("dormerex_min_stake_tips",
                                    MIN_STAKE),
                            Toast.LENGTH_LONG).show();

                    stakeValue = MIN_STAKE;
                }

                editText.setText(String.valueOf(stakeValue));
            }
        } else {
            // show tips
            Toast.makeText(this, getText("dormerex_stake_is_empty"),
                    Toast.LENGTH_LONG).show();
        }
    }
}
