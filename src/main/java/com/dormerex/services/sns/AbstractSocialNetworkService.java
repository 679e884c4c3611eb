/*
 * Base class for social network services, bound to one account and a Context. The constructor
 * rejects a null account, upgrades stored data when its version is below VERSION_1, and then calls
 * the subclass's loadData. Authorization and posting run on AsyncTasks that call the subclass's
 * authorizeSync and postMessageSync and report the outcome to the single listener through the
 * notify methods. Settings live in the shared "sns" preferences file under keys prefixed with the
 * service name. Writes accumulate in one shared editor until commitPrefChanges, and string values
 * can optionally be encrypted and Base64-encoded.
 */
package com.dormerex.services.sns;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;
import com.dormerex.util.SecurityUtil;

@SdkExportModules(SdkModule.None)
public abstract class AbstractSocialNetworkService extends ContextWrapper
		implements SocialNetworkService {

	/**
	 * Calls authorizeSync off the UI thread. Listeners hear "begin" before it runs and the result
	 * after. Only the first bundle is used; no bundle or an exception counts as false and is
	 * reported as a failure.
	 */
	protected class AuthorizeAsyncTask extends AsyncTask<Bundle, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Bundle... params) {
			Boolean result = false;
			if (params.length > 0) {
				try {
					result = authorizeSync(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				notifyAuthorized();
			} else {
				notifyAuthorizationFailed();
			}
		}

		@Override
		protected void onPreExecute() {
			notifyAuthorizationBegin();
		}
	}

	/**
	 * Same pattern for posting: an exception or a missing message counts as false, and the outcome
	 * reaches listeners through notifyPostCompleted.
	 */
	protected class PostAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;
			if (params.length > 0) {
				try {
					result = postSync(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			notifyPostCompleted(result);
		}
	}

	protected final static String PREF_NAME_SNS = "sns";

	protected final static String KEY_VERSION = "version";
	protected final static String KEY_ALLOW_POST = "allow_post";
	protected final static String KEY_ACCOUNT = "account";
	protected final static String KEY_PASSWORD = "password";

	protected final static int VERSION_0 = 0;
	protected final static int VERSION_1 = 1;

	/**
	 * Written to the version key on every commit; a stored value below VERSION_1 triggers
	 * upgradeData at construction.
	 */
	protected final static int VERSION = VERSION_1;

	private final static String TAG = AbstractSocialNetworkService.class.getSimpleName();

	protected boolean mAllowPosting;
	private final TaplerOwner mCurrentAccount;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mPreferencesEditor;
	private SocialNetworkServiceListener mListener;

	/**
	 * Constructor.
	 */
	public AbstractSocialNetworkService(Context context, TaplerOwner currentAcct) {
		super(context);

		if (currentAcct == null) {
			throw new IllegalArgumentException("TaplerOwner can not be null!");
		}
		mCurrentAccount = currentAcct;

		// Both calls run inside the base constructor, so subclass overrides of upgradeData(int)
		// and loadData execute before the subclass's own field initializers and constructor body.
		if (shouldUpgradeData()) {
			upgradeData();
		}
		loadData();
	}

	protected abstract boolean authorizeSync(Bundle data);

	@Override
	public void authorize(Activity context) {
		// By default the bundle is empty; subclasses can override obtainAuthorizationParameters to
		// supply the data that authorizeSync receives.
		Bundle parameters = obtainAuthorizationParameters(context);

		AuthorizeAsyncTask task = new AuthorizeAsyncTask();
		task.execute(parameters);
	}

	@Override
	public void clearListener() {
		mListener = null;
	}

	@Override
	public abstract boolean isTokenExpired();

	protected abstract void loadData();

	public SocialNetworkServiceListener getListener() {
		return mListener;
	}

	@Override
	public boolean isPostingAllowed() {
		return mAllowPosting;
	}

	@Override
	public Bundle obtainAuthorizationParameters(Activity context) {
		return new Bundle();
	}

	protected abstract boolean postMessageSync(String msg);

	@Override
	public boolean post(String msg) {
		boolean result = false;
		// A true result only means a post task was started; the real outcome arrives through
		// onPostCompleted. Returns false at once when not authorized or when the token has
		// expired.
		if (isAuthorized() && !isTokenExpired()) {
			PostAsyncTask task = new PostAsyncTask();
			task.execute(msg);

			result = true;
		}
		return result;
	}

	protected abstract void saveData(Bundle data);

	@Override
	public void setListener(SocialNetworkServiceListener listener) {
		mListener = listener;
	}

	@Override
	public void setPostingAllowed(boolean allowed) {
		mAllowPosting = allowed;

		// The bundle holds only KEY_ALLOW_POST; whether it gets stored depends on the subclass's
		// saveData.
		Bundle data = new Bundle();
		data.putBoolean(KEY_ALLOW_POST, allowed);

		saveData(data);
	}

	protected abstract void upgradeData(int oldVersion);

	protected TaplerOwner getCurrentAccount() {
		return mCurrentAccount;
	}

	protected final void notifyAuthorizationBegin() {
		if (mListener != null) {
			mListener.onAuthorizationBegin();
		}
	}

	protected final void notifyAuthorizationFailed() {
		if (mListener != null) {
			mListener.onAuthorizationFailed();
		}
	}

	protected final void notifyAuthorized() {
		if (mListener != null) {
			mListener.onAuthorized();
		}
	}

	protected final void notifyPostCompleted(boolean succeeded) {
		if (mListener != null) {
			mListener.onPostCompleted(succeeded);
		}
	}

	protected boolean postSync(String msg) {
		boolean result = false;

		try {
			// Checked again on the worker thread, so a message reaching here after authorization
			// is lost returns false without calling postMessageSync.
			if (isAuthorized() && !isTokenExpired()) {
				result = postMessageSync(msg);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to post message.");
			e.printStackTrace();
		}
		return result;
	}

	private boolean shouldUpgradeData() {
		// A missing version key reads as VERSION_0, so data that was never stamped is upgraded (0
		// < 1).
		int version = getPrefValue(KEY_VERSION, VERSION_0);
		return version < VERSION_1;
	}

	private void upgradeData() {
		int version = getPrefValue(KEY_VERSION, VERSION_0);
		// Example: with no stored version, upgradeData(0) runs and the commit writes
		// "<service>.version" = 1. If the subclass throws, the commit is skipped, the version
		// stays as it was, and the upgrade runs again on the next construction.
		try {
			upgradeData(version);
			commitPrefChanges();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses mPreferences only once ensurePreferencesEditor has set it; otherwise it looks the file
	 * up again.
	 */
	protected final synchronized SharedPreferences ensurePreferences() {
		SharedPreferences prefs = mPreferences;
		if (prefs == null) {
			prefs = getSharedPreferences(PREF_NAME_SNS, Context.MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * One editor is kept per object, so every setPrefValue call accumulates in it until
	 * commitPrefChanges.
	 */
	protected final synchronized SharedPreferences.Editor ensurePreferencesEditor() {
		SharedPreferences.Editor editor = mPreferencesEditor;
		if (editor == null) {
			SharedPreferences prefs = mPreferences;
			if (prefs == null) {
				prefs = getSharedPreferences(PREF_NAME_SNS, Context.MODE_PRIVATE);
				mPreferences = prefs;
			}

			editor = prefs.edit();
			mPreferencesEditor = editor;
		}
		return editor;
	}

	protected final String formatKey(String key) {
		// Prefixing keys with the service name lets several services share the "sns" file; for
		// service "foo", the key "version" becomes "foo.version".
		return String.format("%s.%s", getServiceName(), key);
	}

	protected String getPrefValue(String key, String defVal) {
		String formattedKey = formatKey(key);

		SharedPreferences prefs = ensurePreferences();
		return prefs.getString(formattedKey, defVal);
	}

	protected int getPrefValue(String key, int defVal) {
		String formattedKey = formatKey(key);

		SharedPreferences prefs = ensurePreferences();
		return prefs.getInt(formattedKey, defVal);
	}

	protected long getPrefValue(String key, long defVal) {
		String formattedKey = formatKey(key);

		SharedPreferences prefs = ensurePreferences();
		return prefs.getLong(formattedKey, defVal);
	}

	protected float getPrefValue(String key, float defVal) {
		String formattedKey = formatKey(key);

		SharedPreferences prefs = ensurePreferences();
		return prefs.getFloat(formattedKey, defVal);
	}

	protected boolean getPrefValue(String key, boolean defVal) {
		String formattedKey = formatKey(key);

		SharedPreferences prefs = ensurePreferences();
		return prefs.getBoolean(formattedKey, defVal);
	}

	protected String getPrefValue(String key, boolean isBase64Safe, String defVal) {
		String formattedKey = formatKey(key);

		SharedPreferences prefs = ensurePreferences();
		// Reads the raw string first, so an absent key returns defVal with no decoding. With the
		// flag set, the value is Base64-decoded and passed to desDecrypt; an empty or null decrypt
		// result leaves the raw stored string as the return value.
		String result = prefs.getString(formattedKey, null);
		if (result == null) {
			result = defVal;
		} else if (isBase64Safe) {
			byte[] plainData = SecurityUtil.urlSafeBase64Decode(result);
			String decryptResult = SecurityUtil.desDecrypt(this, plainData);
			if (!TextUtils.isEmpty(decryptResult)) {
				result = decryptResult;
			}
		}
		return result;
	}

	protected final synchronized void commitPrefChanges() {
		SharedPreferences.Editor editor = mPreferencesEditor;
		if (editor != null) {
			// The version is stamped on every commit, so any commit marks the data as current. The
			// editor stays assigned, so later writes reuse it.
			editor.putInt(formatKey(KEY_VERSION), VERSION);
			editor.commit();
		}
	}

	protected final synchronized void clearPrefChagnes() {
		SharedPreferences.Editor editor = mPreferencesEditor;
		if (editor != null) {
			// Nothing is committed here: the editor is discarded after clear(), so writes pending
			// since the last commit are dropped and the next setPrefValue starts a new editor.
			editor.clear();
			mPreferencesEditor = null;
		}
	}

	protected void setPrefValue(String key, String value) {
		setPrefValue(key, value, false);
	}

	protected void setPrefValue(String key, String value, boolean shouldSaveBase64Safe) {
		String formatedKey = formatKey(key);

		SharedPreferences.Editor editor = ensurePreferencesEditor();
		String realValue = value;
		// With the flag set, the value is encrypted with desEncrypt and then URL-safe
		// Base64-encoded, matching getPrefValue(key, true, defVal). The write is only buffered
		// until commitPrefChanges.
		if (shouldSaveBase64Safe) {
			byte[] plainData = SecurityUtil.desEncrypt(this, value);
			realValue = SecurityUtil.urlSafeBase64Encode(plainData);
		}
		editor.putString(formatedKey, realValue);
	}

	protected void setPrefValue(String key, int value) {
		String formatedKey = formatKey(key);

		SharedPreferences.Editor editor = ensurePreferencesEditor();
		editor.putInt(formatedKey, value);
	}

	protected void setPrefValue(String key, float value) {
		String formatedKey = formatKey(key);

		SharedPreferences.Editor editor = ensurePreferencesEditor();
		editor.putFloat(formatedKey, value);
	}

	protected void setPrefValue(String key, long value) {
		String formatedKey = formatKey(key);

		SharedPreferences.Editor editor = ensurePreferencesEditor();
		editor.putLong(formatedKey, value);
	}

	protected void setPrefValue(String key, boolean value) {
		String formatedKey = formatKey(key);

		SharedPreferences.Editor editor = ensurePreferencesEditor();
		editor.putBoolean(formatedKey, value);
	}
}
