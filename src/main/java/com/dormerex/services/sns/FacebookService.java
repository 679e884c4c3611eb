/*
 * Connects the shared social network service base to Facebook. authorize opens the SDK login
 * dialog, and LoginDialogListener forwards the outcome to SessionEvents. On success the inner
 * SessionListener persists the token and its expiry and then notifies. Stored values live in
 * preferences under account, password, session_key, session_expiration and allow_post: saveData
 * writes them and loadData reads them back into the fields and the shared Facebook object.
 * postMessageSync restores the session, then blocks the caller on an asynchronous stream.publish
 * request. logout and upgradeFromVersion0 both go through saveData, and logout then reloads.
 */
package com.dormerex.services.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;

import java.util.Date;

import org.json.JSONException;

/**
 * A {@code SocialNetworkService} for Facebook.
 * 
 */
@SdkExportModules(SdkModule.None)
public class FacebookService extends AbstractSocialNetworkService {
	/**
	 * Permission names passed to facebook.authorize when a login starts.
	 */
	public static final String[] PERMISSIONS = new String[] { "publish_stream", "read_stream", "offline_access" };

	/**
	 * Upper bound in milliseconds (60 000 ms, one minute) that postMessageSync waits for the
	 * publish callback before giving up.
	 */
	private static final int DEFAULT_TIMEOUT = 60000;

	private static final String KEY_SESSION_KEY = "session_key";

	/**
	 * Preference key for the token expiry in milliseconds since the epoch, as returned by
	 * getAccessExpires; loadData wraps it in mSessionLastUpdate.
	 */
	private static final String KEY_SESSION_KEY_EXPIRATION = "session_expiration";

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Single SDK client shared by login, posting and the session listener; loadData and
	 * SessionStore.restore both load the saved session into it.
	 */
	private final Facebook facebook = new Facebook();

	private final String mFacebookIconName;

	private String mUserAccount;

	private String mPassword;

	private String mSessionKey;

	/**
	 * Holds the token expiry time, built either from the stored session_expiration value or from
	 * getAccessExpires after login.
	 */
	private Date mSessionLastUpdate;

	/**
	 * Currently registered SessionEvents auth listener, kept so authorize can unregister the
	 * previous one before adding a new one.
	 */
	private SessionListener mSessionListener;

	public FacebookService(Context context, TaplerOwner taplerOwner, String facebookIconName) {
		super(context, taplerOwner);

		mFacebookIconName = facebookIconName;
	}

	@Override
	protected void upgradeData(int oldVersion) {
		// Only a migration from version 0 exists; any other old version leaves stored data as it
		// is.
		if (oldVersion == 0) {
			upgradeFromVersion0();
		}
	}

	/**
	 * Copies the Facebook fields kept on the current TaplerOwner into this service's preferences;
	 * does nothing when there is no current account.
	 */
	private void upgradeFromVersion0() {
		TaplerOwner owner = getCurrentAccount();
		if (owner != null) {
			String account = owner.getFacebookAccount();
			String password = owner.getFacebookPassword();
			String sessionKey = owner.getFacebookToken();
			Date sessionLastUpdate = owner.getFacebookTokenLastUpdate();
			boolean allowPosting = owner.isFacebookAllowPost();
			Bundle bundle = new Bundle();
			bundle.putBoolean("allow_post", allowPosting);
			bundle.putString("account", account);
			bundle.putString("password", password);
			bundle.putString(KEY_SESSION_KEY, sessionKey);
			bundle.putLong(KEY_SESSION_KEY_EXPIRATION, sessionLastUpdate.getTime());
			saveData(bundle);
		}
	}

	@Override
	protected void loadData() {
		// Defaults when nothing has been stored: empty account and password, a null token and an
		// expiry of 0, which becomes a Date at the epoch.
		mUserAccount = getPrefValue("account", "");
		mPassword = getPrefValue("password", "");
		mSessionKey = getPrefValue(KEY_SESSION_KEY, null);
		mSessionLastUpdate = new Date(getPrefValue(KEY_SESSION_KEY_EXPIRATION, 0L));
		// A NullPointerException thrown while handing the stored token and expiry to the Facebook
		// object is swallowed, so allow_post is still loaded.
		try {
			facebook.setAccessToken(mSessionKey);
			facebook.setAccessExpires(mSessionLastUpdate.getTime());
		} catch (NullPointerException e) {
		}

		// Posting is allowed by default when the flag was never saved.
		mAllowPosting = getPrefValue("allow_post", true);
	}

	@Override
	protected void saveData(Bundle bundle) {
		// Each key is written only if the bundle contains it, so a partial bundle such as the one
		// from onLogoutFinish leaves other values alone. Nothing is written or committed when the
		// bundle or the current account is null.
		TaplerOwner owner = getCurrentAccount();
		if ((bundle != null) && (owner != null)) {
			if (bundle.containsKey("allow_post")) {
				setPrefValue("allow_post", bundle.getBoolean("allow_post"));
			}
			if (bundle.containsKey("account")) {
				setPrefValue("account", bundle.getString("account"));
			}
			if (bundle.containsKey("password")) {
				setPrefValue("password", bundle.getString("password"), true);
			}
			if (bundle.containsKey(KEY_SESSION_KEY)) {
				setPrefValue(KEY_SESSION_KEY, bundle.getString(KEY_SESSION_KEY), true);
			}
			if (bundle.containsKey(KEY_SESSION_KEY_EXPIRATION)) {
				setPrefValue(KEY_SESSION_KEY_EXPIRATION, bundle.getLong(KEY_SESSION_KEY_EXPIRATION));
			}
			// Changes are committed once, after every key present in the bundle has been set.
			commitPrefChanges();
		}
	}

	@Override
	protected boolean postMessageSync(String message) {
		// Loads the stored session into the Facebook object before the request is built.
		SessionStore.restore(facebook, getBaseContext());
		AsyncFacebookRunner runner = new AsyncFacebookRunner(facebook);
		Bundle parameters = new Bundle();
		parameters.putString("method", "stream.publish");
		parameters.putString("message", message);

		// Shared between this thread and the request callback; the result key is set only while
		// holding waitObject's lock.
		final Bundle bundle = new Bundle();

		final Object waitObject = new Object();

		runner.request(null, parameters, "POST", new BaseRequestListener() {
			@Override
			public void onComplete(String response) {
				String msg = null;
				try {
					// A response whose parsed JSON has a non-empty message counts as success; a
					// parse or Facebook error leaves msg null, which yields false.
					msg = Util.parseJson(response).getString("message");
				} catch (JSONException e) {
					Log.w("Facebook-Example", "JSON Error in response");
				} catch (FacebookError e) {
					Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
				}

				synchronized (waitObject) {
					bundle.putBoolean("result", !TextUtils.isEmpty(msg));
					waitObject.notify();
				}
			}

		});

		try {
			synchronized (waitObject) {
				// Checking for the key under the lock covers a callback that finished before this
				// thread reached wait, so its notify is not missed.
				if (!bundle.containsKey("result")) {
					waitObject.wait(DEFAULT_TIMEOUT);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// A missing key, after a timeout or an interrupt, falls back to false.
		return bundle.getBoolean("result", false);
	}

	@Override
	public boolean isTokenExpired() {
		boolean isTokenExpired = false;
		// A false return from SessionStore.restore is taken to mean the token has expired.
		if (!SessionStore.restore(facebook, getBaseContext())) {
			isTokenExpired = true;
		}
		return isTokenExpired;
	}

	@Override
	public boolean isAuthorized() {
		// Authorized means a non-empty session key in memory; after logout, loadData reads back an
		// empty string, so this becomes false.
		return !TextUtils.isEmpty(mSessionKey);
	}

	protected final String getUserAccount() {
		return mUserAccount;
	}

	protected final void setUserAccount(String userAccount) {
		mUserAccount = userAccount;
	}

	protected final String getPassword() {
		return mPassword;
	}

	protected final void setPassword(String password) {
		mPassword = password;
	}

	protected final String getSessionKey() {
		return mSessionKey;
	}

	protected final void setSessionKey(String sessionKey) {
		mSessionKey = sessionKey;
	}

	protected final Date getSessionLastUpdate() {
		return mSessionLastUpdate;
	}

	protected final void setSessionLastUpdate(Date sessionLastUpdate) {
		mSessionLastUpdate = sessionLastUpdate;
	}

	protected final Facebook getFacebook() {
		return facebook;
	}

	@Override
	public void populateAuthorizationParameters(Activity activity) {
	}

	@Override
	protected boolean authorizeSync(Bundle bundle) {
		// Always reports success without touching the bundle; the real login result arrives
		// through SessionListener.
		return true;
	}

	@Override
	public String getServiceName() {
		return "Facebook";
	}

	@Override
	public int getLayoutResourceId() {
		return 0;
	}

	@Override
	public void authorize(Activity activity) {
		// Unregisters the previous listener so repeated authorize calls do not leave several
		// listeners saving the same session.
		if (mSessionListener != null) {
			SessionEvents.removeAuthListener(mSessionListener);
		}
		mSessionListener = new SessionListener();
		SessionEvents.addAuthListener(mSessionListener);
		// LoginDialogListener forwards the dialog outcome to SessionEvents as a login success or a
		// login error.
		facebook.authorize(activity, APP_ID, PERMISSIONS, mFacebookIconName, new LoginDialogListener());
	}

	/**
	 * Clears the SessionStore copy, overwrites every stored value with an empty or off value, then
	 * reloads so the fields match storage. With no current account, saveData writes nothing and
	 * the reload restores the old values.
	 */
	public void logout() {
		SessionStore.clear(getBaseContext());
		Bundle bundle = new Bundle();
		bundle.putBoolean("allow_post", false);
		bundle.putString("account", "");
		bundle.putString("password", "");
		bundle.putString(KEY_SESSION_KEY, "");
		bundle.putLong(KEY_SESSION_KEY_EXPIRATION, 0);
		saveData(bundle);

		loadData();
	}

	/**
	 * Maps each dialog outcome to SessionEvents: completion becomes a login success, while cancel
	 * and both error kinds become a login error with a message.
	 */
	private static final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled.");
		}

		public void onFacebookError(FacebookError e) {
			SessionEvents.onLoginError(e.getMessage());
		}

		public void onError(DialogError e) {
			SessionEvents.onLoginError(e.getMessage());
		}
	}

	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
		public void onAuthSucceed() {
			// Persists the session to both SessionStore and this service's preferences, then
			// mirrors the values into the fields so isAuthorized sees the new key without a
			// reload.
			SessionStore.save(facebook, getBaseContext());
			Bundle bundle = new Bundle();
			bundle.putString(KEY_SESSION_KEY, facebook.getAccessToken());
			bundle.putLong(KEY_SESSION_KEY_EXPIRATION, facebook.getAccessExpires());
			saveData(bundle);
			mSessionKey = facebook.getAccessToken();
			mSessionLastUpdate = new Date(facebook.getAccessExpires());

			notifyAuthorized();
		}

		public void onAuthFail(String error) {
			notifyAuthorizationFailed();
		}

		public void onLogoutBegin() {
		}

		/**
		 * Clears only the token and expiry; account, password and allow_post keep their stored
		 * values, and the in-memory fields are not reloaded.
		 */
		public void onLogoutFinish() {
			SessionStore.clear(getBaseContext());
			Bundle bundle = new Bundle();
			bundle.putString(KEY_SESSION_KEY, "");
			bundle.putLong(KEY_SESSION_KEY_EXPIRATION, 0);
			saveData(bundle);
		}
	}

	/**
	 * Turns a completed request into a logout-finished event on SessionEvents.
	 */
	private static final class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response) {
			SessionEvents.onLogoutFinish();
		}
	}
}
