package com.dormerex.services.subscription2;

import android.os.Bundle;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * The service interface for Newsletter subscription service (v2).
 */
@SdkExportModules(SdkModule.None)
public interface SubscriptionService2 {
	
	/**
	 * Service name and version passed to the MoboTapWebServiceClient constructor by
	 * SubscriptionServiceClient2.
	 */
	public static final String SERVICE_NAME = "subscription";
	public static final String SERVICE_VERSION_1 = "v1";

	/**
	 * Path segments match the v1 SubscriptionService values; each is appended to the versioned
	 * service URL.
	 */
	public static final String API_PATH_SUBSCRIBE = "subscribe";
	public static final String API_PATH_UNSUBSCRIBE = "unsubscribe";
	public static final String API_PATH_VALIDATE = "subValidate";

	/**
	 * Subscribe an email address associated with a specific application.
	 * 
	 * @param productKey The application key.
	 * @param email The subscribing email address.
	 * @param guid A GUID that identifies this device (and this subscriber).
	 * @param context The additional context for this subscription.
	 * @return <code>true</code> if subscribe progress is success, otherwise <code>false</code>.
	 */
	public boolean subscribe(String productKey, String email, String guid, Bundle context);
	
	/**
	 * Remove the subscription of a specified email address for a specified application.
	 * 
	 * @param productKey The application key.
	 * @param email The email address to remove.
	 * @return <code>true</code> if unsubscribe progress is success, otherwise <code>false</code>.
	 */
	public boolean unsubscribe(String productKey, String email);
	
	/**
	 * Check if a specified email address for a specified application is subscribed or not.
	 * 
	 * @param productKey The application key.
	 * @param email The email address to check.
	 * @return <code>true</code> if subscribed, otherwise <code>false</code>.
	 */
	public boolean isSubscribed(String productKey, String email);
}
