/*
 * Adds behaviour to the profile screen inherited from EditProfileActivityView. Clicks route each
 * row to sign-up, account switching, avatar change, an invitation email, or Twitter or Facebook
 * authorization, or toggle the share and subscription check boxes. A ProfileUpdateReceiver is
 * registered in onCreate and unregistered in onDestroy; it refills the screen when the credential
 * manager broadcasts a profile change. For registered users Back is intercepted: a pending
 * subscription is sent first, and the activity finishes in the completion callback. Listeners
 * placed on the shared TaplerCredentialManager singleton are cleared in onDestroy.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dormerex.managers.ConfigManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.sns.FacebookService;
import com.dormerex.services.sns.SocialNetworkServiceListener;
import com.dormerex.util.StringUtil;

@SdkExportModules(SdkModule.None)
public class EditProfileActivity extends EditProfileActivityView implements View.OnClickListener {
	/**
	 * Created in onEnableSubscriptionBegin and dismissed in onEnableSubscriptionComplete.
	 */
	private ProgressDialog mProgressDialog;
	private final SocialNetworkServiceListener mSocialNetworkListener = new SocialNetworkServiceListener() {
		@Override
		public void onAuthorizationBegin() {
		}

		@Override
		public void onAuthorized() {
		}

		@Override
		public void onPostCompleted(boolean result) {
		}

		@Override
		public void onAuthorizationFailed() {
		}
	};

	private final ProfileUpdateReceiver mUpdateReceiver = new ProfileUpdateReceiver();
	private final TaplerCredentialManager.TaplerUpdateSubscriptionListener mSubscriptionListener = new TaplerCredentialManager.TaplerUpdateSubscriptionListener() {
		@Override
		public void onEnableSubscriptionCancel() {
		
		}
		
		@Override
		public void onEnableSubscriptionBegin() {
			// The arguments true and false make the dialog indeterminate and not cancelable, so
			// the user cannot dismiss it while the update runs.
			mProgressDialog = ProgressDialog.show(EditProfileActivity.this, "",
					getString("dormerex_subscripting"), true, false);
			mProgressDialog.show();
		}
		@Override
		public void onEnableSubscriptionComplete(boolean result) {
			// Completes the Back press that doSubscriptOnFinish deferred. On success the checkbox
			// state is stored under the user's nickname; on failure a toast is shown.
			ConfigManager configManager = new ConfigManager(EditProfileActivity.this);
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
			
			if(result) {
				// Assumes a current user; this callback is only requested from
				// doSubscriptOnFinish, which runs for a registered user.
				configManager.setUserSubscript(credentialManager.getCurrentUser().getNickName().toString(), mSubscriptionCheckBox.isChecked());
			} else
				Toast.makeText(getBaseContext(), findStringIdByName("dormerex_subscription_failed"), Toast.LENGTH_LONG).show();
			// Finishes on both success and failure.
			finish();
		}
	};
	
    private class ProfileUpdateReceiver extends TaplerCredentialManager.ProfileUpdateBroadcastReciver {
        @Override
        protected void onUpdateUserProfile(TaplerCredentialManager mgr, Context context, Intent intent) {
        	// When sign-in has not succeeded, the screen keeps whatever it showed before.
        	if (mgr.isSigninSuccess())
        		fillData(mgr.getCurrentUser());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate has already filled the screen once; onDestroy
        // unregisters it.
        mUpdateReceiver.register(this);
    }
    
	@Override
	public void onClick(View v) {

		// All ids are resolved by name on each click, and the else-if chain tests them in order.
		int setNameId = findViewIdByName("set_name");
		int switchAcountId = findViewIdByName("switch_account");
		int setIconId = findViewIdByName("set_icon");
		int inviteFriendsId = findViewIdByName("invite_friends");
		int twitterId = findViewIdByName("twitter");
		int facebookId = findViewIdByName("facebook");
		int shareId = findViewIdByName("share");
		int subscriptionId = findViewIdByName("subscription");
		
		TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
		
		if (v.getId() == setNameId) {
			Intent intent = new Intent(EditProfileActivity.this, SignupActivity.class);
			intent.putExtra("title", getString("dormerex_sign_up_title_set_nick_name"));
			intent.putExtra("message", getString("dormerex_sign_up_hint_set_nick_name"));
			startActivity(intent);
		} else if (v.getId() == switchAcountId) {
			Intent intent = new Intent(EditProfileActivity.this,SwitchAccountActivity.class);
			intent.putExtra("title",getString("dormerex_switch_account"));
			startActivity(intent);
		} else if (v.getId() == setIconId) {
			TaplerOwner taplerUser = credentialManager.getCurrentUser();
			// A null or unregistered user is sent to sign-up, with a title and message about
			// setting an icon, instead of the avatar screen.
			if ((taplerUser != null) && taplerUser.isRegisted()) {
				Intent changeItent = new Intent(EditProfileActivity.this,ChangeAvatarActivity.class);
				startActivity(changeItent);
			} else {
				Intent signupItent = new Intent(EditProfileActivity.this, SignupActivity.class);
				signupItent.putExtra("title",getString("dormerex_signup_title_set_icon"));
				signupItent.putExtra("message",getString("dormerex_signup_hint_set_icon"));
				startActivity(signupItent);
			}
		} else if (v.getId() == inviteFriendsId) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					getString("dormerex_invitation_mail_title"));
			// The mail body is the text of the asset invitation_mail.html, read through
			// StringUtil.
			intent.putExtra(Intent.EXTRA_TEXT, StringUtil.stringFromAssert(
					getApplicationContext(), "invitation_mail.html"));
			startActivity(intent);
		} else if (v.getId() == twitterId && credentialManager.getCurrentUser() != null) {
			Intent twitterIntent = new Intent(EditProfileActivity.this,TwitterSigninActivity.class);
			startActivity(twitterIntent);
		} else if (v.getId() == facebookId && credentialManager.getCurrentUser() != null) {
			String iconRes = "dormerex_facebook_icon";
			FacebookService facebookService = new FacebookService(getBaseContext(),
					credentialManager.getCurrentUser(),iconRes);
			// The listener is attached before authorize so that the service can report back
			// through it.
			facebookService.setListener(mSocialNetworkListener);
			facebookService.authorize(EditProfileActivity.this);
		} else if (v.getId() == shareId) {
			// Toggling fires the parent's onCheckedChanged, which was registered on this box and
			// writes the post permissions to the account.
			mShareCheckBox.toggle();
		} else if (v.getId() == subscriptionId) {
			// Only flips the box; its state is read on Back in doSubscriptOnFinish.
			mSubscriptionCheckBox.toggle();
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true is returned) only for a registered user; everyone else gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final TaplerCredentialManager credentialManager = TaplerCredentialManager
					.getInstance();
			TaplerOwner taplerUser = credentialManager.getCurrentUser();
			if ((taplerUser != null) && taplerUser.isRegisted()) {
				doSubscriptOnFinish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends an update only when ConfigManager does not record the nickname as subscribed, the box
	 * is checked and the box is visible. Otherwise it finishes at once. For example, a stored
	 * false with a checked, visible box calls updateSubscriptionState(true) and finishes later in
	 * the callback; an unchecked box finishes immediately.
	 */
	private void doSubscriptOnFinish() {
		ConfigManager configManager = new ConfigManager(EditProfileActivity.this);
		
		TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
		TaplerOwner currentUser = credentialManager.getCurrentUser();
		
		if (!configManager.isUserSubscript(currentUser.getNickName().toString())
				&& mSubscriptionCheckBox.isChecked()) {
			if (mSubscriptionCheckBox.getVisibility() == View.VISIBLE) {
				// The listener is set before the update so that the completion callback reaches
				// this activity.
				credentialManager.setUpdateSubscriptionListener(mSubscriptionListener);
				credentialManager.updateSubscriptionState(mSubscriptionCheckBox.isChecked());
			} else
				finish();
		} else
			finish();
	}

	
	@Override protected void onDestroy() {
        mUpdateReceiver.unregister(this);
        // Removes this activity's listener from the singleton before the activity goes away.
        TaplerCredentialManager.getInstance().setUpdateSubscriptionListener(null);
        super.onDestroy();
    }
}
