/*
 * Base view layer for the switch-account screen: it inflates the "dormerex_switch_account" layout
 * by name, binds the email, password and title views, and exposes the raw input text to the
 * subclass.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;

@SdkExportModules(SdkModule.None)
public class SwitchAccountActivityView extends BaseActivity {
	/**
	 * change account title
	 */
	private TextView mTitleView;
	/**
	 * email address view
	 */
	public EditText mEmailBox;
	/**
	 * password
	 */
	public EditText mPasswordBox;
	/**
	 * tapler use information
	 */
	public TaplerOwner mCurrentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_switch_account");
		initContentView();
	}

	/**
	 * Runs from onCreate, so the input getters are usable only after it. The title is replaced
	 * only when the "title" extra is non-empty; otherwise the layout's own text stays.
	 */
	private void initContentView() {
		mEmailBox = (EditText)findViewByName("email_box");
		mPasswordBox = (EditText)findViewByName("password_box");
		mTitleView = (TextView)findViewByName("title");
		String title = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)) {
			mTitleView.setText(title);
		}
	}

	public String getInputEmail() {
		// Returns the text exactly as typed, so the caller validates it.
		return mEmailBox.getText().toString();
	}

	public String getInputPasword() {
		return mPasswordBox.getText().toString();
	}
}
