/*
 * Lists the kinds of remote app listing and parses them from text given either as a constant name
 * or as an ordinal number.
 */
package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public enum RemoteAppType {
    none,
    hottest,
    featured,
    genius,
    popular,
    related;

    /**
     * Tries the exact, case-sensitive constant name first, then an ordinal; an empty value, an
     * out-of-range ordinal or text that is neither gives defaultValue. So "featured" and "2" both
     * yield featured, while "Featured" and "9" yield the default.
     */
    public static RemoteAppType valueOf(String value, RemoteAppType defaultValue) {
        if(TextUtils.isEmpty(value)) return defaultValue;
        try {
            return valueOf(value);
        }catch (IllegalArgumentException e){
            try {
                int ordinal = Integer.valueOf(value);
                if (ordinal < 0 || ordinal >= values().length) {
                    return defaultValue;
                }
                return values()[ordinal];
            }catch (NumberFormatException e1){
                return defaultValue;
            }
        }
    }
    /**
     * Falls back to none when the value cannot be read.
     */
    public static RemoteAppType parse(String value) {
        return valueOf(value, RemoteAppType.none);
    }
    
    public static RemoteAppType parse(String value, RemoteAppType defaultValue) { 
        return valueOf(value, defaultValue);
    }
}
