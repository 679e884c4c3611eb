/*
 * Sends subscription requests for a package and email to one fixed server as JSON. Each operation
 * builds a URL from the base address plus a path segment from SubscriptionService, wraps its
 * arguments in a SubscriptionInfo and serializes that with serializeSubscriptionInfo. It then
 * posts the result through the inherited JsonWebServiceClient methods. getInstance creates the one
 * shared instance on first use.
 */
package com.dormerex.services.subscription;

import android.os.Bundle;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.JsonWebServiceClient;
import com.dormerex.services.WebServiceUrlBuilder;

import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * A Web Service client implementation to query about publishers'
 * subscriptions.
 */
@SdkExportModules(SdkModule.None)
public class SubscriptionServiceClient extends JsonWebServiceClient implements SubscriptionService {

	private static SubscriptionServiceClient INSTANCE;

	private static final String SUBSCRIPTION_SERVER_URL = "http://subscription.service.example";

	private static final String PROP_EMAIL = "Email";
	private static final String PROP_PACKAGE_NAME = "PackageName";
	private static final String PROP_DATA_CONTEXT = "DataContext";

	/**
	 * Get a single shared instance.
	 * 
	 * @return The singleton instance.
	 */
	public static SubscriptionServiceClient getInstance() {
		// Created on the first call; every later call returns that same object with the same
		// server URL.
		if (INSTANCE == null) {
			INSTANCE = new SubscriptionServiceClient();
		}
		return INSTANCE;
	}

	
	//--------------------------------------------------------------------------
	// Lifecycles

	private SubscriptionServiceClient() {
		super(SUBSCRIPTION_SERVER_URL);
	}

	

	//--------------------------------------------------------------------------
	// Implementation for SubscriptionService

	/* (non-Javadoc)
	 * @see com.dormerex.services.subscription.SubscriptionService#subscribe(java.lang.String, java.lang.String, android.os.Bundle)
	 */
	@Override
	public boolean subscribe(String packageName, String email, Bundle extras) {
		WebServiceUrlBuilder builder = this.newUrlBuilder();
		builder.appendPath(SubscriptionService.API_PATH_SUBSCRIBE);
		String url = builder.build();

		// The String constructor does not throw, so an empty package name or an invalid email
		// still produces a request built from null fields.
		SubscriptionInfo subInfo = new SubscriptionInfo(packageName, email, extras);
		String content = serializeSubscriptionInfo(subInfo);

		return this.postContent(url, content);
	}

	/* (non-Javadoc)
	 * @see com.dormerex.services.subscription.SubscriptionService#unsubscribe(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean unsubscribe(String packageName, String email) {
		WebServiceUrlBuilder builder = this.newUrlBuilder();
		builder.appendPath(SubscriptionService.API_PATH_UNSUBSCRIBE);
		String url = builder.build();

		// No extras are passed here, so the body never contains a DataContext object.
		SubscriptionInfo subInfo = new SubscriptionInfo(packageName, email);
		String content = serializeSubscriptionInfo(subInfo);

		return this.postContent(url, content);
	}

	/* (non-Javadoc)
	 * @see com.dormerex.services.subscription.SubscriptionService#isSubscribed(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean isSubscribed(String packageName, String email) {
		WebServiceUrlBuilder builder = this.newUrlBuilder();
		builder.appendPath(SubscriptionService.API_PATH_VALIDATE);
		String url = builder.build();

		SubscriptionInfo pushInfo = new SubscriptionInfo(packageName, email);
		String content = serializeSubscriptionInfo(pushInfo);

		// Unlike subscribe and unsubscribe, the answer comes from decoding the response entity as
		// a boolean, not from postContent's own result.
		HttpEntity entity = this.postContentForEntity(url, content);
		return this.decodeEntityAsBoolean(entity);
	}
	
	
	/**
	 * Writes Email and PackageName through addProperty. A nested DataContext object follows only
	 * when extras exist; for example, extras holding "src" → "app" add
	 * "DataContext":{"src":"app"}. Returns null for a null argument or when the stringer throws
	 * JSONException.
	 */
	private static String serializeSubscriptionInfo(SubscriptionInfo obj) {
		if (obj == null) {
			return null;
		}

		String jsonString = null;
		try {
			JSONStringer stringer = new JSONStringer();
			stringer.object();

			addProperty(stringer, PROP_EMAIL, obj.getEmail());
			addProperty(stringer, PROP_PACKAGE_NAME, obj.getPackageName());

			Bundle extras = obj.getExtras();
			if (extras != null) {
				stringer.key(PROP_DATA_CONTEXT);
				stringer.object();

				Set<String> keys = extras.keySet();
				// Entry order follows the Bundle's key set, which is not guaranteed stable. A
				// value the stringer cannot write throws, and the whole result becomes null.
				for (String key : keys) {
					stringer.key(key);
					stringer.value(extras.get(key));
				}

				stringer.endObject();
			}

			stringer.endObject();

			jsonString = stringer.toString();
		} catch (JSONException e) {
			jsonString = null;
		}
		return jsonString;
	}
}
