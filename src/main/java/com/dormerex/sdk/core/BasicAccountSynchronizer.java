/*
 * Mirrors into this app's TaplerCredentialManager an account that another app signs in or out. A
 * sign-in broadcast becomes a new credential and owner built from the intent's extras, which are
 * then signed in. Every other action is handled as a sign-out, which clears the current user only
 * when its id matches the broadcast's userId.
 */
package com.dormerex.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerOwner;
import com.dormerex.util.SecurityUtil;

/**
 * Follows the account that another SDK app signs in or out (TaplerCredentialManager's
 * intent.action.dormerex.signin / .signout broadcasts).
 */
public class BasicAccountSynchronizer extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// This app's own broadcasts arrive here too.
		if (context.getPackageName().equals(intent.getStringExtra("package"))) {
			return;
		}
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		String userId = intent.getStringExtra("userId");
		// Only this exact action signs in; any other action falls to the sign-out branch.
		if ("intent.action.dormerex.signin".equals(intent.getAction())) {
			TaplerCredential credential = new TaplerCredential();
			// The device id is read from this device, while the other credential fields come from
			// the extras as sent.
			credential.setDeviceId(SecurityUtil.getSystemDeviceID(context));
			credential.setUserId(userId);
			credential.setEmail(intent.getStringExtra("account"));
			credential.setPassword(intent.getStringExtra("password"));
			credential.setAuthToken(intent.getStringExtra("token"));
			TaplerOwner account = new TaplerOwner();
			account.setUserId(userId);
			account.setEmail(credential.getEmail());
			account.setCredential(credential);
			manager.signIn(account);
		} else {
			TaplerOwner current = manager.getCurrentUser();
			// Nothing changes when there is no current user, no userId extra, or a different id.
			if (current != null && userId != null && userId.equals(current.getUserId())) {
				manager.clearCurrentUser();
			}
		}
	}
}
