package com.solrelix.ads.util;

import android.util.Log;

import com.dormerex.services.update.MoboLog;

/**
 * The ads' log (solrelix and melderex ad code alike): MoboLog, plus warnings.
 */
public class LogHelper extends MoboLog {

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
