/*
 * Turns text into a security level by constant name or by ordinal. parse(String) falls back to
 * UNKNOWN, and the other overloads fall back to a caller-chosen default.
 */
package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public enum SecurityLevel {
    UNKNOWN, IGNORE, GREEN, SAFE, WARNING, RISKY;

    public static SecurityLevel parse(String value, SecurityLevel defaultValue) {
        return valueOf(value, defaultValue);
    }

    public static SecurityLevel parse(String value) {
        return valueOf(value, UNKNOWN);
    }

    /**
     * Tries the exact, case-sensitive constant name first, then reads the text as an ordinal. For
     * example, "WARNING" and "4" both give WARNING, while "warning", "6", "-1" and null or empty
     * text give defaultValue.
     */
    public static SecurityLevel valueOf(String value, SecurityLevel defaultValue) {
        SecurityLevel returnValue = defaultValue;

        if (TextUtils.isEmpty(value)) {
            returnValue = defaultValue;
        } else {
            try {
                returnValue = SecurityLevel.valueOf(value);
            } catch (IllegalArgumentException e) {
                // Not a constant name; try it as an ordinal.
                try {
                    returnValue = SecurityLevel.values()[Integer.valueOf(value)];
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e1) {
                    returnValue = defaultValue;
                }
            }
        }

        return returnValue;
    }
}
