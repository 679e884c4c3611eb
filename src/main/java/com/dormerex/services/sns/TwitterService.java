/*
 * Connects the shared social network service base to Twitter through the twitterapime library.
 * authorizeSync exchanges an account and password for a token and secret, then saves them with the
 * form values. postMessageSync rebuilds a credential from the stored token and posts a tweet once
 * the credential verifies. The sign-in form's views and layout are resolved by resource name at
 * run time. Stored values go through saveData and come back into the fields through loadData, and
 * logout uses both in that order.
 */
package com.dormerex.services.sns;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.StringUtil;
import com.twitterapime.rest.Credential;
import com.twitterapime.rest.TweetER;
import com.twitterapime.rest.UserAccountManager;
import com.twitterapime.search.LimitExceededException;
import com.twitterapime.search.Tweet;
import com.twitterapime.xauth.Token;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A {@code SocialNetworkService} for Twitter.
 * 
 */
@SdkExportModules(SdkModule.None)
public class TwitterService extends AbstractSocialNetworkService {
	/**
	 * Consumer key and secret passed with every Credential this class builds.
	 */
	private static final String TWITTER_API_KEY = "YOUR_TWITTER_CONSUMER_KEY";

	private static final String TWITTER_API_SECRECT = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Preference keys for the OAuth token and its secret; authorizeSync also puts them into the
	 * caller's bundle before saving.
	 */
	private static final String KEY_OAUTH_TOKEN = "oauth_token";

	private static final String KEY_OAUTH_SECRET = "oauth_secret";

	private String mUserAccount;

	private String mPassword;

	private String mAccessToken;

	private String mSecretToken;

	public TwitterService(Context context, TaplerOwner taplerOwner) {
		super(context, taplerOwner);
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
	 * Copies the Twitter fields kept on the current TaplerOwner into this service's preferences;
	 * does nothing when there is no current account.
	 */
	private void upgradeFromVersion0() {
		TaplerOwner owner = getCurrentAccount();
		if (owner != null) {
			String account = owner.getTwitterAccount();
			String password = owner.getTwitterPassword();
			String authToken = owner.getTwitterAccessToken();
			String tokenSecret = owner.getTwitterSecretToken();
			boolean allowPosting = owner.isTwitterAllowPost();
			Bundle bundle = new Bundle();
			bundle.putBoolean("allow_post", allowPosting);
			bundle.putString("account", account);
			bundle.putString("password", password);
			bundle.putString(KEY_OAUTH_TOKEN, authToken);
			bundle.putString(KEY_OAUTH_SECRET, tokenSecret);
			saveData(bundle);
		}
	}

	@Override
	protected void loadData() {
		mUserAccount = getPrefValue("account", "");
		// Password and token secret are read with the true flag that saveData uses when writing
		// them; the account and token are written and read without it.
		mPassword = getPrefValue("password", true, "");
		mAccessToken = getPrefValue(KEY_OAUTH_TOKEN, null);
		mSecretToken = getPrefValue(KEY_OAUTH_SECRET, true, null);

		// Posting is allowed by default when the flag was never saved.
		mAllowPosting = getPrefValue("allow_post", true);

	}

	@Override
	protected void saveData(Bundle bundle) {
		// Each key is written only if present in the bundle; nothing is written or committed when
		// the bundle or the current account is null.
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
			if (bundle.containsKey(KEY_OAUTH_TOKEN)) {
				setPrefValue(KEY_OAUTH_TOKEN, bundle.getString(KEY_OAUTH_TOKEN));
			}
			if (bundle.containsKey(KEY_OAUTH_SECRET)) {
				setPrefValue(KEY_OAUTH_SECRET, bundle.getString(KEY_OAUTH_SECRET), true);
			}
			commitPrefChanges();
		}
	}

	@Override
	protected boolean postMessageSync(String message) {
		// Builds the credential from the stored token and the account name, so posting needs no
		// password.
		String twitterAccessToken = mAccessToken;
		String twitterSecretToken = mSecretToken;
		Token token = new Token(twitterAccessToken, twitterSecretToken);

		Credential c = new Credential(mUserAccount, TWITTER_API_KEY, TWITTER_API_SECRECT, token);
		UserAccountManager uam = UserAccountManager.getInstance(c);

		// create new tweet message to post
		Tweet tweet = new Tweet(message);

		// The tweet is posted only after verifyCredential succeeds; a false result or any
		// exception returns false.
		try {
			// verify that the user's credentials are valid
			if (uam.verifyCredential()) {
				// getting an instance of the service
				TweetER tweetER = TweetER.getInstance(uam);

				tweetER.post(tweet);
				return true;

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LimitExceededException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public Bundle obtainAuthorizationParameters(Activity activity) {
		// Returns an empty bundle when the activity is null or either field is missing from its
		// layout.
		Bundle bundle = new Bundle();
		if (activity != null) {
			Resources resources = getResources();
			// View ids are looked up by name through getIdentifier, the same way
			// getLayoutResourceId finds the layout.
			EditText emailBox = (EditText) activity.findViewById(resources.getIdentifier("email_box", "id",
					getPackageName()));
			EditText passwordBox = (EditText) activity.findViewById(resources.getIdentifier("password_box", "id",
					getPackageName()));
			if ((emailBox != null) && (passwordBox != null)) {
				bundle.putString("account", StringUtil.valueOf(emailBox.getText()));
				bundle.putString("password", StringUtil.valueOf(passwordBox.getText()));
			}
		}

		return bundle;
	}

	@Override
	public void populateAuthorizationParameters(Activity activity) {
		if (activity != null) {
			Resources resources = getResources();
			EditText emailBox = (EditText) activity.findViewById(resources.getIdentifier("email_box", "id",
					getPackageName()));
			EditText passwordBox = (EditText) activity.findViewById(resources.getIdentifier("password_box", "id",
					getPackageName()));

			if (emailBox != null) {
				emailBox.setText(mUserAccount);
				// setHint receives a string resource id looked up by name.
				emailBox.setHint(resources.getIdentifier("dormerex_hint_user_name_or_email", "string", getPackageName()));
			}
			if (passwordBox != null) {
				// Focus goes to the password box; the account box was filled from mUserAccount
				// above.
				passwordBox.requestFocus();
			}
		}

	}

	@Override
	protected boolean authorizeSync(Bundle bundle) {
		// The bundle must be non-null, because it is read before the try block; it needs the
		// account and password keys that obtainAuthorizationParameters writes.
		String account = bundle.getString("account");
		String password = bundle.getString("password");

		Credential c = new Credential(account, password, TWITTER_API_KEY, TWITTER_API_SECRECT);

		UserAccountManager uam = UserAccountManager.getInstance(c);

		try {

			// On success the extracted token is added to the same bundle, and the whole bundle,
			// account and password included, is saved; the in-memory fields are not updated here.
			if (uam.verifyCredential()) {

				Token token = extractToken(uam);
				if (token != null) {
					bundle.putString(KEY_OAUTH_TOKEN, token.getToken());
					bundle.putString(KEY_OAUTH_SECRET, token.getSecret());
					saveData(bundle);
					return true;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Failed verification, a missing token or any exception all yield false.
		return false;
	}

	/**
	 * Reads the access token that the library keeps in a private field.
	 */
	protected Token extractToken(UserAccountManager uam) {
		// Reads the private token field by reflection and returns null when the field is absent,
		// inaccessible or null.
		Class<UserAccountManager> clazz = UserAccountManager.class;
		try {
			Field field = clazz.getDeclaredField("token");
			field.setAccessible(true);
			Token userToken = (Token) field.get(uam);
			if (userToken != null) {
				return userToken;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean isAuthorized() {
		// Requires both token and secret to be non-empty; logout stores empty strings, so this
		// becomes false.
		return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mSecretToken);
	}

	@Override
	public boolean isTokenExpired() {
		// Always false: this service never reports a Twitter token as expired.
		return false;
	}

	@Override
	public String getServiceName() {
		return "Twitter";
	}

	public final String getUserAccount() {
		return mUserAccount;
	}

	protected final String getPassword() {
		return mPassword;
	}

	protected final String getAccessToken() {
		return mAccessToken;
	}

	protected final String getSecretToken() {
		return mSecretToken;
	}

	public void setUserAccount(String userAccount) {
		mUserAccount = userAccount;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public void setSecretToken(String secretToken) {
		mSecretToken = secretToken;
	}

	/**
	 * The sign-in layout, dormerex_twitter_signin.
	 */
	@Override
	public int getLayoutResourceId() {
		Resources resources = getResources();
		// getIdentifier yields 0 when no such layout exists, which is the interface's value for no
		// layout.
		return resources.getIdentifier("dormerex_twitter_signin", "layout", getPackageName());

	}

	/**
	 * Overwrites every stored value with an empty or off value, then reloads so the fields and
	 * isAuthorized follow.
	 */
	public void logout() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("allow_post", false);
		bundle.putString("account", "");
		bundle.putString("password", "");
		bundle.putString(KEY_OAUTH_TOKEN, "");
		bundle.putString(KEY_OAUTH_SECRET, "");
		saveData(bundle);

		loadData();
	}
}
