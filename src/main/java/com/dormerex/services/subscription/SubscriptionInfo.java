/*
 * Holds the email, package name and optional extras Bundle of one subscription, which
 * SubscriptionServiceClient turns into a JSON request body. The Context constructors reject bad
 * input by throwing IllegalArgumentException. The String constructors instead leave every field
 * null. Setters store any value without checks.
 */
package com.dormerex.services.subscription;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.StringUtil;

@SdkExportModules(SdkModule.None)
public class SubscriptionInfo {

	private Bundle mExtras;
	private String mEmail;
	private String mPackageName;
	
	public SubscriptionInfo(Context context, String email) {
		// Delegates with null extras, so no extra data is attached.
		this(context, email, null);
	}
	
	public SubscriptionInfo(Context context, String email, Bundle extras) {
		// The Context is required because the package name is read from it rather than passed in.
		if (context == null) {
			throw new IllegalArgumentException("context may not be null.");
		}
		if (TextUtils.isEmpty(email)) {
			throw new IllegalArgumentException("email may not be null.");
		}
		if (!StringUtil.isEmailValid(email)) {
			throw new IllegalArgumentException("email address is not valid.");
		}
		
		this.mPackageName = context.getPackageName();
		this.mEmail = email;
		this.mExtras = extras;
	}
	
	public SubscriptionInfo(String packageName, String email) {
		this(packageName, email, null);
	}
	
	/**
	 * Unlike the Context variants, this never throws. Callers such as SubscriptionServiceClient
	 * get an object whose getters return null when the package name is empty or
	 * StringUtil.isEmailValid rejects the email.
	 */
	public SubscriptionInfo(String packageName, String email, Bundle extras) {
		// Invalid input leaves all fields unset
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(email) || !StringUtil.isEmailValid(email)) {
			return;
		}
		
		this.mPackageName = packageName;
		this.mEmail = email;
		this.mExtras = extras;
	}

	public final String getEmail() {
		return mEmail;
	}

	public final void setEmail(String email) {
		this.mEmail = email;
	}

	public final String getPackageName() {
		return mPackageName;
	}

	public final void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	public final Bundle getExtras() {
		return mExtras;
	}

	public final void setExtras(Bundle extras) {
		this.mExtras = extras;
	}
}
