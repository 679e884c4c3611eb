package com.solrelix.ads.util;

import android.util.Log;

/**
 * The ads' log (solrelix and melderex ad code alike).
 */
public class LogHelper {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
