/*
 * Collects an email address in a title-less, dialog-styled screen and hands it back to the caller.
 * OK trims the typed text and finishes with RESULT_OK, putting the email under the EMAIL extra;
 * cancel finishes without setting a result.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;

@SdkExportModules(value = SdkModule.None)
public class RetrievePwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which the caller reads the entered email from the result Intent.
     */
    public static final String EMAIL = "email";

    private EditText mEmailBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView("dormerex_retrieve_pwd");

        Window window = getWindow();

        window.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_dialog"));

        initContentView();
    }

    private void initContentView() {
        mEmailBox = (EditText) findViewByName("emailbox");
    }

    @Override
    public void onClick(View v) {
        final int okId = findViewIdByName("ok");
        final int cancelId = findViewIdByName("cancel");

        if (v.getId() == okId) {
            String email = mEmailBox.getText().toString().trim();

            Intent intent = new Intent();
            intent.putExtra(EMAIL, email);

            setResult(RESULT_OK, intent);

            finish();
        } else if (v.getId() == cancelId) {
            finish();
        }
    }

}
