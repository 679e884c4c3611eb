/*
 * Thin static wrappers that pass tag and message straight to android.util.Log at debug, info and
 * error levels, with no filtering.
 */
package com.dormerex.services.update;

import android.util.Log;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class MoboLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
