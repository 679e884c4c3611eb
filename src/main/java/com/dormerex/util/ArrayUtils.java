package com.dormerex.util;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.ArrayList;
import java.util.List;

@SdkExportModules(SdkModule.None)
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * The items trimmed, with null and blank ones dropped; null gives an empty array.
     */
    public static String[] normalize(String[] items) {
        List<String> result = new ArrayList<String>();
        if (items != null) {
            for (String item : items) {
                if (item != null && item.trim().length() > 0) {
                    result.add(item.trim());
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * The items' strings joined with the separator ("null" for a null item); null gives null.
     */
    public static String join(Object[] items, String separator) {
        if (items == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items[i]);
        }
        return builder.toString();
    }
}
