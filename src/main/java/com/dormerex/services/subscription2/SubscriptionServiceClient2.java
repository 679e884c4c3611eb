/*
 * Talks to the "subscription" service, version "v1", through the inherited
 * MoboTapWebServiceClient, which is built with an API key and secret. init creates one shared
 * instance, and getInstace returns it, throwing until init has run. Each operation appends a path
 * segment from SubscriptionService2 to a new URL, serializes a SubscriptionInfo2 to JSON and posts
 * it. isSubscribed also decodes the response body as a boolean.
 */
package com.dormerex.services.subscription2;

import android.os.Bundle;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.util.Log;

import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The web service client implementation for Newsletter subscription service (v2).
 */
@SdkExportModules(SdkModule.None)
public class SubscriptionServiceClient2 extends MoboTapWebServiceClient implements
		SubscriptionService2 {
	
	private static final String TAG = SubscriptionServiceClient2.class.getSimpleName();

	private static SubscriptionServiceClient2 sIntance;

	private static final String PROP_EMAIL = "email";
	private static final String PROP_GUID = "guid";
	private static final String PROP_PRODUCT_KEY = "productKey";
	private static final String PROP_DATA_CONTEXT = "dataContext";

	/**
	 * Writes email, productKey and guid through addProperty. If extras is non-null, a nested
	 * dataContext object follows with each entry; for example, "lang" → "en" adds
	 * "dataContext":{"lang":"en"}. A null argument yields the empty string.
	 */
	private static String serializeSubscriptionInfo(SubscriptionInfo2 obj) {
		String jsonString = "";
		if (obj == null) {
			return jsonString;
		}

		try {
			JSONStringer stringer = new JSONStringer();
			stringer.object();
			
			addProperty(stringer, PROP_EMAIL, obj.getEmail());
			addProperty(stringer, PROP_PRODUCT_KEY, obj.getProductKey());
			addProperty(stringer, PROP_GUID, obj.getGuid());


			Bundle extras = obj.getExtras();
			if (extras != null) {
				stringer.key(PROP_DATA_CONTEXT);
				stringer.object();

				Set<String> keys = extras.keySet();
				// Key order follows the Bundle's key set, which is not guaranteed stable. Any
				// value the stringer rejects leaves the result as the initial empty string,
				// because the assignment after endObject is never reached.
				for (String key : keys) {
					stringer.key(key);
					stringer.value(extras.get(key));
				}

				stringer.endObject();
			}

			stringer.endObject();

			jsonString = stringer.toString();
		} catch (JSONException e) {
			// On failure the empty string is returned
		}
		return jsonString;
	}

	/**
	 * 
	 * @return instance of <code>SubscriptionServiceClient2</code>
	 */
	public static final synchronized SubscriptionServiceClient2 getInstace() {
		// Throws until init has run; there is no lazy creation here because the constructor needs
		// credentials.
		if (sIntance == null)
			throw new IllegalArgumentException("Call MarketServiceClient.init(String, String) first.");
		return sIntance;

	}
	
	public static final synchronized SubscriptionServiceClient2 init(String apiKey, String apiSecret) {
		// Only the first key and secret are used; later calls with other credentials return the
		// existing instance unchanged.
		if (sIntance == null) {
			sIntance = new SubscriptionServiceClient2(apiKey, apiSecret);
		}
		return sIntance;
	}

	private SubscriptionServiceClient2(String appKey, String appSecret) {
		super(appKey, appSecret, SERVICE_NAME, SERVICE_VERSION_1);
	}

	/* (non-Javadoc)
	 * @see com.dormerex.services.subscription2.SubscriptionService2#subscribe(java.lang.String, java.lang.String, java.lang.String, android.os.Bundle)
	 */
	@Override
	public boolean subscribe(String productKey, String email, String guid, Bundle extras) {
		WebServiceUrlBuilder builder = this.newUrlBuilder();
		builder.appendPath(SubscriptionService2.API_PATH_SUBSCRIBE);
		String url = builder.build();

		// Invalid arguments, including an empty GUID, still send a request, built from a
		// SubscriptionInfo2 whose fields are all null.
		String content = serializeSubscriptionInfo(new SubscriptionInfo2(productKey, email, guid, extras));
		// Logs the full request body, including the email, and the URL at debug level through
		// com.dormerex.util.Log.
		Log.d(TAG, content);
		Log.d(TAG, url);
		return this.postContent(url, content);
	}

	/* (non-Javadoc)
	 * @see com.dormerex.services.subscription2.SubscriptionService2#unsubscribe(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean unsubscribe(String productKey, String email) {
		WebServiceUrlBuilder builder = this.newUrlBuilder();
		builder.appendPath(SubscriptionService2.API_PATH_UNSUBSCRIBE);
		String url = builder.build();

		// The two-argument constructor leaves GUID and extras null, so no dataContext object is
		// sent.
		SubscriptionInfo2 subInfo = new SubscriptionInfo2(productKey, email);
		String content = serializeSubscriptionInfo(subInfo);

		return this.postContent(url, content);
	}

	/* (non-Javadoc)
	 * @see com.dormerex.services.subscription2.SubscriptionService2#isSubscribed(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean isSubscribed(String productKey, String email) {
		WebServiceUrlBuilder builder = this.newUrlBuilder();
		builder.appendPath(SubscriptionService2.API_PATH_VALIDATE);
		String url = builder.build();

		SubscriptionInfo2 subInfo = new SubscriptionInfo2(productKey, email);
		String content = serializeSubscriptionInfo(subInfo);

		// The answer is decoded from the response entity rather than taken from whether the post
		// itself went through.
		HttpEntity entity = this.postContentForEntity(url, content);
		return this.decodeEntityAsBoolean(entity);
	}

}
