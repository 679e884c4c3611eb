/*
 * Defines the contract for subscribing, unsubscribing and checking an email against a package
 * name. It also holds the URL path segment an implementation appends for each of the three calls.
 */
package com.dormerex.services.subscription;

import android.os.Bundle;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public interface SubscriptionService {

	public static final String API_PATH_SUBSCRIBE = "subscribe";
	public static final String API_PATH_UNSUBSCRIBE = "unsubscribe";
	public static final String API_PATH_VALIDATE = "subValidate";

	public boolean subscribe(String packageName, String email, Bundle extras);
	
	public boolean unsubscribe(String packageName, String email);
	
	public boolean isSubscribed(String packageName, String email);
}
