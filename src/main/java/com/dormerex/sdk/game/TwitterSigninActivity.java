/*
 * Signs the current Tapler user in to Twitter, with TwitterService supplying the layout and doing
 * the authorization. onCreate must create the service and give it the listener before it sets the
 * service's layout and fills it. A click on the sign-in view then starts authorization, and the
 * listener drives a progress dialog, a toast and, on success only, closing the activity.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.services.sns.SimpleSocialNetworkServiceListener;
import com.dormerex.services.sns.TwitterService;

/**
 * Signs the current user in to Twitter with an account and password (TwitterService's layout and
 * authorization); on success the token is stored and the screen closes, on failure it stays.
 */
@SdkExportModules(SdkModule.None)
public class TwitterSigninActivity extends BaseActivity implements View.OnClickListener {
	private TwitterService mTwitterService;
	private ProgressDialog mProgressDialog;

	private final SimpleSocialNetworkServiceListener mListener = new SimpleSocialNetworkServiceListener() {
		@Override
		public void onAuthorizationBegin() {
			// The dialog is indeterminate and cannot be cancelled (last argument false). It stays
			// up until onAuthorized or onAuthorizationFailed dismisses it.
			mProgressDialog = ProgressDialog.show(TwitterSigninActivity.this, "",
					getString("dormerex_signing_in"), true, false);
		}

		@Override
		public void onAuthorized() {
			mProgressDialog.dismiss();
			Toast.makeText(getBaseContext(), findStringIdByName("dormerex_signin_success"), Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onAuthorizationFailed() {
			mProgressDialog.dismiss();
			Toast.makeText(getBaseContext(), findStringIdByName("dormerex_twitter_authentication_failed"),
					Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTwitterService = new TwitterService(getBaseContext(), TaplerCredentialManager.getInstance().getCurrentUser());
		mTwitterService.setListener(mListener);
		setContentView(mTwitterService.getLayoutResourceId());
		// This runs after setContentView, so the service fills the layout it supplied.
		mTwitterService.populateAuthorizationParameters(this);
	}

	@Override
	public void onClick(View v) {
		// Only the view named "sign_in" starts authorization; other clicks are ignored.
		if (v.getId() == findViewIdByName("sign_in")) {
			mTwitterService.authorize(this);
		}
	}
}
