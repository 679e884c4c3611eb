/*
 * Three vote states that valueOf and its two parse wrappers read leniently from text. The
 * one-argument parse uses None as its default.
 */
package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public enum DiggType {
    None,

    Digg,

    Bury;

    /**
     * Parse a type from its name or its ordinal, falling back to the default
     * value.
     */
    public static DiggType valueOf(String value, DiggType defaultValue) {
        DiggType status;
        if (TextUtils.isEmpty(value)) {
            status = defaultValue;
        } else {
            try {
                status = DiggType.valueOf(value);
            } catch (IllegalArgumentException e) {
                try {
                    // Reached only when the text is not an exact, case-sensitive name. "2" gives
                    // Bury, while "bury", "-1" and "3" all fall back to the default. Numbers map
                    // to declaration order, so reordering the values changes the result of this
                    // parse.
                    int valueInt = Integer.valueOf(value);
                    DiggType[] values = DiggType.values();
                    status = valueInt >= 0 && valueInt < values.length ? values[valueInt] : defaultValue;
                } catch (NumberFormatException ne) {
                    status = defaultValue;
                }
            }
        }
        return status;
    }

    public static DiggType parse(String value, DiggType defaultValue) {
        return valueOf(value, defaultValue);
    }

    public static DiggType parse(String value) {
        return DiggType.valueOf(value, DiggType.None);
    }
}
