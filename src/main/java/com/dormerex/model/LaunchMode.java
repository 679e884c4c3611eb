/*
 * Maps text to one of three launch-mode constants: an exact constant name wins, then a numeric
 * ordinal, and anything else or empty input yields the caller's default, which the one-argument
 * parse sets to None.
 */
package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public enum LaunchMode {

	None, IntentMode, AppMode;

	public static LaunchMode valueOf(String value, LaunchMode defaultValue) {
		LaunchMode launchMode;
		if (TextUtils.isEmpty(value)) {
			launchMode = defaultValue;
		} else {
			try {
				launchMode = LaunchMode.valueOf(value);
			} catch (IllegalArgumentException e) {
				try {
					// Ordinal fallback: "1" gives IntentMode, while "7" or "abc" lands on the
					// default.
					int i = Integer.valueOf(value);
					LaunchMode[] values = LaunchMode.values();
					launchMode = values[i];
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
					launchMode = defaultValue;
				}
			}
		}
		return launchMode;
	}

	public static LaunchMode parse(String value, LaunchMode defaultValue) {
		return LaunchMode.valueOf(value, defaultValue);
	}

	public static LaunchMode parse(String value) {
		return LaunchMode.valueOf(value, LaunchMode.None);
	}

}
