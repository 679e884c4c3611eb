/*
 * Maps text to one of three gender constants: the parser tries an exact constant name, then an
 * ordinal index, and otherwise returns the caller's default; both parse overloads delegate to it.
 */
package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public enum Gender {
	Unknown, Male, Female;

	public static Gender valueOf(String value, Gender defaultValue) {
		Gender gender;
		if (TextUtils.isEmpty(value)) {
			gender = defaultValue;
		} else {
			try {
				gender = Gender.valueOf(value);
			} catch (IllegalArgumentException e) {
				try {
					// Ordinal fallback: "2" yields Female, while "3" or "-1" falls to the default.
					int i = Integer.valueOf(value);
					Gender[] values = Gender.values();
					gender = values[i];
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
					gender = defaultValue;
				}
			}
		}
		return gender;
	}

	public static Gender parse(String value, Gender defaultValue) {
		return Gender.valueOf(value, defaultValue);
	}

	public static Gender parse(String value) {
		return Gender.valueOf(value, Gender.Unknown);
	}

}
