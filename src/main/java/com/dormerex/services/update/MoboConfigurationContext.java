package com.dormerex.services.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.UUID;

/**
 * The install's client GUID, made on first use and kept as client_guid in prefs localConfig, where
 * the newsletter subscription reads it too.
 */
@SdkExportModules(SdkModule.None)
public class MoboConfigurationContext {
	private final Context mContext;

	public MoboConfigurationContext(Context context) {
		mContext = context;
	}

	public synchronized String getClientGuid() {
		SharedPreferences prefs = MoboPreferences.getPreferences(mContext, "localConfig");
		String guid = prefs.getString("client_guid", null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			prefs.edit().putString("client_guid", guid).commit();
		}
		return guid;
	}
}
