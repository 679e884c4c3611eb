/*
 * Implements each of the four listener callbacks as an empty method, so a subclass overrides only
 * the events it cares about.
 */
package com.dormerex.services.sns;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * A simple implementation of the {@code SocialNetworkServiceListener}.
 * 
 */
@SdkExportModules(SdkModule.None)
public class SimpleSocialNetworkServiceListener implements SocialNetworkServiceListener {

	@Override
	public void onPostCompleted(boolean isSuccess) {

	}

	@Override
	public void onAuthorizationBegin() {

	}

	@Override
	public void onAuthorized() {

	}

	@Override
	public void onAuthorizationFailed() {

	}

}
