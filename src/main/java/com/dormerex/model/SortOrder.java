/*
 * Parses text into a sort direction by constant name or by ordinal, with NONE as the default for
 * the one-argument parse.
 */
package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public enum SortOrder {
    NONE, ASC, DESC;

    public static SortOrder parse(String value, SortOrder defaultValue) {
        return valueOf(value, defaultValue);
    }

    public static SortOrder parse(String value) {
        return valueOf(value, NONE);
    }

    /**
     * Uses the same lookup order as the other parsers: name first, then ordinal. "DESC" or "2"
     * give DESC and "1" gives ASC, while "asc", "3" or empty text give defaultValue, so reordering
     * the constants changes which ordinals map where.
     */
    public static SortOrder valueOf(String value, SortOrder defaultValue) {
        SortOrder returnValue = defaultValue;

        if (TextUtils.isEmpty(value)) {
            returnValue = defaultValue;
        } else {
            try {
                returnValue = SortOrder.valueOf(value);
            } catch (IllegalArgumentException e) {
                // Not a constant name; try it as an ordinal.
                try {
                    returnValue = SortOrder.values()[Integer.valueOf(value)];
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e1) {
                    returnValue = defaultValue;
                }
            }
        }

        return returnValue;
    }
}
