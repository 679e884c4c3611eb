/*
 * Opens a named SharedPreferences file in private mode; MoboConfigurationContext reads and stores
 * the client GUID in the localConfig file through it.
 */
package com.dormerex.services.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class MoboPreferences {

	public static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
