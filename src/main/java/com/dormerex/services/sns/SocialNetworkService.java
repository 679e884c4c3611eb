package com.dormerex.services.sns;

import android.app.Activity;
import android.os.Bundle;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Interface for different Social Network Services. Implementations include {@link FacebookService} and
 * {@link TwitterService}.
 * 
 * 
 * @see FacebookService
 * @see TwitterService
 */
@SdkExportModules(SdkModule.None)
public interface SocialNetworkService {

	/**
	 * Sets listener for service authorization event.
	 * 
	 * @param listener
	 *            The listener instance.
	 */
	void setListener(SocialNetworkServiceListener listener);

	/**
	 * Removes the listener.
	 */
	void clearListener();

	/**
	 * Gets the current authentication state.
	 * 
	 * @return {@code True} if the authorization has been done, {@code false} otherwise.
	 */
	boolean isAuthorized();

	/**
	 * Gets the current token validation state.
	 * 
	 * @return {@code True} if the token is expired, {@code false} otherwise.
	 */
	boolean isTokenExpired();

	/**
	 * Collects the authentication parameters from the given activity into a {@code Bundle}.
	 * 
	 * @param activity
	 *            The source.
	 * @return The collected parameters.
	 */
	Bundle obtainAuthorizationParameters(Activity activity);

	/**
	 * Populates authorization parameters.
	 * 
	 * @param activity
	 *            The destination.
	 */
	void populateAuthorizationParameters(Activity activity);

	/**
	 * Post the message to this social network service.<br>
	 * Set the {@code android.permission.INTERNET} permission first!
	 * 
	 * @param message
	 *            The message will be posted.
	 * 
	 * @return {@code True} if the posting has been done.
	 */
	boolean post(String message);

	/**
	 * Authorize to this social network service. If the authorization failed, the
	 * {@link SocialNetworkServiceListener#onAuthorizationFailed()} will be called.<br>
	 * Set the {@code android.permission.INTERNET} permission first!
	 */
	void authorize(Activity activity);

    /**
     * 
     * @param allow {@code true} if posting is allowed, otherwise {@code false}
     */
	void setPostingAllowed(boolean allow);

    /**
     * 
     * @return {@code true} if posting is allowed.
     */
	boolean isPostingAllowed();

	/**
	 * Gets the service name.
	 * 
	 * @return The service name.
	 */
	String getServiceName();

	/**
	 * Gets the layout used for authorization.
	 * 
	 * @return The layout resource id, or 0 if there is none.
	 */
	int getLayoutResourceId();
}
