package com.dormerex.services.sns;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * The listener interface for receiving authentication events. The status of the authentication can be got from
 * {@link SocialNetworkService#isAuthorized()}.
 * 
 */
@SdkExportModules(SdkModule.None)
public interface SocialNetworkServiceListener {
	/**
	 * Invoked when posting completed.
	 */
	void onPostCompleted(boolean isSuccess);

	/**
	 * Invoked when authorization is started.
	 */
	void onAuthorizationBegin();

	/**
	 * Invoked when authorization has been done successfully.
	 */
	void onAuthorized();

	/**
	 * Invoked when authorization has been done failed.
	 */
	void onAuthorizationFailed();
}
