/*
 * Parses text into a badge type by constant name or by ordinal, with None as the default for the
 * one-argument parse.
 */
package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public enum TaplerBadgeType {
	None, Basic, Special, Application;

	public static TaplerBadgeType parse(String value,
			TaplerBadgeType defaultValue) {
		return valueOf(value, defaultValue);
	}

	public static TaplerBadgeType parse(String value) {
		return valueOf(value, TaplerBadgeType.None);
	}

	/**
	 * Checks for empty text first, then the exact constant name, then an ordinal. "Special" or "2"
	 * give Special and "3" gives Application, while "basic", "4" or null fall back to
	 * defaultValue.
	 */
	public static TaplerBadgeType valueOf(String value,
			TaplerBadgeType defaultValue) {
		TaplerBadgeType returnValue = defaultValue;

		if (!TextUtils.isEmpty(value)) {
			try {
				returnValue = TaplerBadgeType.valueOf(value);
			} catch (IllegalArgumentException error) {
				// Not a constant name; try it as an ordinal.
				try {
					returnValue = TaplerBadgeType.values()[Integer
							.valueOf(value)];
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e1) {
					returnValue = defaultValue;
				}
			}
		} else {
			returnValue = defaultValue;
		}

		return returnValue;
	}
}
