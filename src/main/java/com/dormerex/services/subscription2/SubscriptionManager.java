/*
 * Runs a newsletter subscription for the app. init sets up one shared manager plus the
 * SubscriptionServiceClient2 singleton, and startSubscribe then posts the request on a background
 * AsyncTask. The task reports begin, completion and cancel through an optional
 * SubscriptionListener. On success it stores the email in the private "newsletter_config"
 * preferences, where getSubscribedEmail reads it. The device GUID comes from the "localConfig"
 * preferences, falling back to the Android ID.
 */
package com.dormerex.services.subscription2;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.dormerex.util.NetworkUtil;
import com.dormerex.util.StringUtil;

public class SubscriptionManager extends ContextWrapper {
	private final static String KEY_SUBSCRIBE = "subscribe";
	private final static String KEY_CLIENT_GUID = "client_guid";
	private final static String PREF = "newsletter_config";

	private static final String PREF_FILE = "localConfig";

	private final SharedPreferences mPreferences;

	private final Context mContext;

	/**
	 * The current instance for SubscriptionManager.
	 */
	private static SubscriptionManager sInstance;

	public interface SubscriptionListener {

		/**
		 * Called before the subscribe API is called; can be used to show
		 * a loading state.
		 */
		void onSubscribeBegin();

		/**
		 * called when subscribe actual complete
		 * 
		 * @param result
		 *            <code> true </code> if subscribe successfully <code>
		 *            false </code> if subscribe failed
		 */
		void onSubscribeComplete(boolean result);

		/**
		 * called when cancel subscription task
		 */
		void onSubscribeCancel();

	}

	/**
	 * Read at each callback rather than captured when a task starts, so replacing or clearing it
	 * affects tasks already running.
	 */
	private SubscriptionListener mSubscribeListener;

	/**
	 * Initialize the SubscriptionManager.
	 * 
	 * @param context
	 *            The Context of current application.
	 * @return The current instance of SubscriptionManager.
	 */
	public static SubscriptionManager init(Context context, String apiKey, String apiSecret) {
		// Only the first call's context is kept. Later calls reuse the existing manager but still
		// pass the key and secret to SubscriptionServiceClient2.init, which also keeps only its
		// first instance.
		if (sInstance == null) {
			sInstance = new SubscriptionManager(context);
		}
		SubscriptionServiceClient2.init(apiKey, apiSecret);
		return sInstance;
	}

	/**
	 * Get the current instance of SubscriptionManager.
	 * 
	 * @return The current instance.
	 */
	public static SubscriptionManager getInstance() {
		// Must follow init; otherwise this throws instead of returning null.
		if (sInstance == null) {
			throw new IllegalStateException("Please call SubscriptionManager.init() first");
		}
		return sInstance;
	}

	private SubscriptionManager(Context context) {
		super(context);
		this.mContext = context;
		mPreferences = this.getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}

	private String getClientGUID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		String clientGuid = preferences.getString(KEY_CLIENT_GUID, null);
		// When no GUID is stored, Settings.Secure.ANDROID_ID is returned on each call without
		// being saved.
		if (StringUtil.isNullOrEmpty(clientGuid)) {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return clientGuid;

	}

	public String getSubscribedEmail() {
		// Returns an empty string, not null, until a subscription has succeeded.
		return mPreferences.getString(KEY_SUBSCRIBE, "");
	}

	public void startSubscribe(String email, String productKey, Bundle extras){
		
		// Without a network the request is never attempted and no listener callback fires; only a
		// short toast appears.
		if(NetworkUtil.isNetworkAvailable(mContext)){
			LoadTask run = new LoadTask(email,productKey,extras);
			run.execute();
		} else {
			Toast.makeText(mContext, "Network not available!", Toast.LENGTH_SHORT).show();
		}
		
	}

	public void setSubscribeListener(SubscriptionListener subListener) {
		this.mSubscribeListener = subListener;
	}

	/**
	 * Save the subscribed email address
	 * 
	 * @param email
	 */
	public void saveSubscriptionEmail(String email) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(KEY_SUBSCRIBE, email);
		// commit writes synchronously on the calling thread, which is the main thread when reached
		// from onPostExecute. Its return value is not checked.
		editor.commit();
	}

	private class LoadTask extends AsyncTask<Void, Void, Boolean> {
		private final String mEmail;
		private final String mProductKey;
		private final Bundle mBundle;

		public LoadTask(String email, String productName, Bundle extras) {
			mEmail = email;
			mProductKey = productName;
			mBundle=extras;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			SubscriptionServiceClient2 client = SubscriptionServiceClient2.getInstace();
			// Runs off the main thread, so both the preference read in getClientGUID and the
			// network call happen in the background. Note the argument order: product key first,
			// then email.
			return client.subscribe(mProductKey, mEmail, getClientGUID(mContext), mBundle);
		}

		@Override
		protected void onCancelled() {
			if (mSubscribeListener != null) {
				mSubscribeListener.onSubscribeCancel();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The listener hears the result before the email is saved, so getSubscribedEmail
			// called inside onSubscribeComplete still returns the previous value.
			if (SubscriptionManager.this.mSubscribeListener != null) {
				SubscriptionManager.this.mSubscribeListener.onSubscribeComplete(result);
			}
			if (result) {
				saveSubscriptionEmail(mEmail);
			}
		}

		@Override
		protected void onPreExecute() {
			if (mSubscribeListener != null) {
				mSubscribeListener.onSubscribeBegin();
			}
		}

	}

}
