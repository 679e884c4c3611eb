/*
 * Holds the product key, email, device GUID and optional extras Bundle that
 * SubscriptionServiceClient2 serializes into request bodies. Neither constructor throws; invalid
 * arguments leave the object empty. The setters store any value unchecked.
 */
package com.dormerex.services.subscription2;

import android.os.Bundle;
import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.StringUtil;

@SdkExportModules(SdkModule.None)
public class SubscriptionInfo2 {

	private Bundle mExtras;
	private String mEmail;
	private String mProductKey;
	private String mGuid;

	/**
	 * Sets only the product key and email. GUID and extras stay null, which is what the
	 * unsubscribe and validate requests send.
	 */
	public SubscriptionInfo2(String productKey, String email) {
		// Invalid input leaves all fields unset
		if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(email) || !StringUtil.isEmailValid(email)) {
			return;
		}

		this.mProductKey = productKey;
		this.mEmail = email;
	}

	/**
	 * Also requires a non-empty GUID, so an empty GUID leaves the product key and email unset too.
	 * Null extras are accepted.
	 */
	public SubscriptionInfo2(String productKey, String email, String guid, Bundle extras) {
		// Invalid input leaves all fields unset
		if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(email) || !StringUtil.isEmailValid(email) ||
				TextUtils.isEmpty(guid)) {
			return;
		}

		this.mProductKey = productKey;
		this.mEmail = email;
		this.mGuid = guid;
		this.mExtras = extras;
	}

	public final String getEmail() {
		return mEmail;
	}

	public final void setEmail(String email) {
		this.mEmail = email;
	}

	public final String getProductKey() {
		return mProductKey;
	}

	public final void setProductKey(String productKey) {
		this.mProductKey = productKey;
	}

	public final Bundle getExtras() {
		return mExtras;
	}

	public final void setExtras(Bundle extras) {
		this.mExtras = extras;
	}

	public void setGuid(String mGuid) {
		this.mGuid = mGuid;
	}

	public String getGuid() {
		return this.mGuid;
	}
}
