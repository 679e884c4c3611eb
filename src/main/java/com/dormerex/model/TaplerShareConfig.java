package com.dormerex.model;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;

/**
 * Settings for sharing to one named service: a flags value plus the user name and password used
 * for it.
 */
@SdkExportModules(SdkModule.None)
public class TaplerShareConfig implements Serializable {

	private static final long serialVersionUID = 2687869948320596339L;
	private String mServiceName;
	private int mFlags;
	private String mUserName;
	private String mPassword;
	/**
	 * @return the serviceName
	 */
	public final String getServiceName() {
		return mServiceName;
	}
	
	/**
	 * @return the flags
	 */
	public final int getFlags() {
		return mFlags;
	}

	/**
	 * @param serviceName the serviceName to set
	 */
	public final void setServiceName(String serviceName) {
		this.mServiceName = serviceName;
	}
	
	/**
	 * @param flag the flags to set
	 */
	public final void setFlags(int flag){
		mFlags = flag;
	}

	/**
	 * @return the userName
	 */
	public final String getUserName() {
		return mUserName;
	}

	/**
	 * @param userName the userName to set
	 */
	public final void setUserName(String userName) {
		this.mUserName = userName;
	}

	/**
	 * @param mPassword the password to set
	 */
	public final void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	/**
	 * @return the password
	 */
	public final String getPassword() {
		return mPassword;
	}
	
	@Override
	public String toString() {
		// Prints only the service name and flags, e.g. "svc : 3"; the user name and password are
		// left out of the text.
		return String.format("%s : %d", this.mServiceName, this.mFlags);
	}
}
