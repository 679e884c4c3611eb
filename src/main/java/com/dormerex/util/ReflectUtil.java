/*
 * Looks up a class by name for reflection, logging an error and giving null instead of throwing
 * when no such class can be found.
 */
package com.dormerex.util;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public final class ReflectUtil {

    private static final String TAG = ReflectUtil.class.getSimpleName();

    private ReflectUtil() {
    }

    public static Class<?> classOrNull(String className) {
        try {
            // Class.forName also initializes the class and runs its static initializers, and
            // errors raised by those pass to the caller because only ClassNotFoundException is
            // caught.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "No such class :" + className);
            return null;
        }
    }
}
