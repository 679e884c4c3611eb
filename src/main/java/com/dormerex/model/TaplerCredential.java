/*
 * Holds one user's login data (auth token, device id, user id, email and password) as a
 * serializable value object. mergeFrom combines it with newer, partial credentials.
 */
package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;

@SdkExportModules(SdkModule.None)
public final class TaplerCredential implements Serializable {
	private static final long serialVersionUID = -1496742692670752777L;
	private String mAuthToken;
	private String mDeviceId;
	private String mUserId;
	private String mEmail;
	private String mPassword;

	public final String getDeviceId() {
		return mDeviceId;
	}

	public final void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}

	public final String getUserId() {
		return mUserId;
	}

	public final void setUserId(String userId) {
		this.mUserId = userId;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public final String getPassword() {
		return mPassword;
	}

	public final void setPassword(String password) {
		this.mPassword = password;
	}

	public final String getAuthToken() {
		return mAuthToken;
	}

	public final void setAuthToken(String authToken) {
		this.mAuthToken = authToken;
	}

	/**
	 * Returns only the auth token, which may be null, so string conversion shows the token and
	 * none of the other fields.
	 */
	@Override
	public String toString() {
		return mAuthToken;
	}

	// Copies every non-empty field of the given credential into this one.
	public void mergeFrom(TaplerCredential credential) {
		// A null or empty source field leaves the matching field here unchanged, so merging can
		// add or replace values but never clear them. A null credential throws
		// NullPointerException at the first field access.
		if (!TextUtils.isEmpty(credential.mAuthToken)) {
			this.mAuthToken = credential.mAuthToken;
		}

		if (!TextUtils.isEmpty(credential.mDeviceId)) {
			this.mDeviceId = credential.mDeviceId;
		}

		if (!TextUtils.isEmpty(credential.mEmail)) {
			this.mEmail = credential.mEmail;
		}

		if (!TextUtils.isEmpty(credential.mUserId)) {
			this.mUserId = credential.mUserId;
		}

		if (!TextUtils.isEmpty(credential.mPassword)) {
			this.mPassword = credential.mPassword;
		}
	}
}
