/*
 * Builds the query that identifies the device, install and app from the three context objects
 * given. Each call reads the values afresh, so the query is never cached.
 */
package com.dormerex.services.update;

import android.net.Uri;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * The query that tells a server who asks: device, install and app.
 */
@SdkExportModules(SdkModule.None)
public class MoboRequestParams {
	private final MoboDeviceContext mDevice;
	private final MoboAppContext mApp;
	private final MoboConfigurationContext mConfiguration;

	public MoboRequestParams(MoboDeviceContext device, MoboAppContext app, MoboConfigurationContext configuration) {
		mDevice = device;
		mApp = app;
		mConfiguration = configuration;
	}

	/**
	 * k=v pairs joined by '&', values URL-encoded (a null one as "null").
	 */
	public String getQueryString() {
		StringBuilder query = new StringBuilder();
		append(query, "deviceId", mDevice.getDeviceId());
		// Creates and stores the client GUID on the first call, so building a query can write to
		// preferences.
		append(query, "clientGuid", mConfiguration.getClientGuid());
		append(query, "pname", mApp.getPackageName());
		// The version code is 0 when the package lookup failed.
		append(query, "versionCode", String.valueOf(mApp.getVersionCode()));
		append(query, "versionName", mApp.getVersionName());
		return query.toString();
	}

	private static void append(StringBuilder query, String key, String value) {
		// Prefixes '&' for every pair but the first, e.g. deviceId=a then clientGuid=b gives
		// deviceId=a&clientGuid=b.
		if (query.length() > 0) {
			query.append('&');
		}
		query.append(key).append('=').append(Uri.encode(String.valueOf(value)));
	}
}
