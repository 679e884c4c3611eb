package com.dormerex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * The SDK's log: printf-style messages over android.util.Log. Debug and info lines are written only
 * in debug mode (init's flag, or a debuggable application); warnings and errors always. Usable
 * before init, and null tags, messages and arguments are written as text.
 */
@SdkExportModules(SdkModule.None)
public final class Log {

    private static volatile boolean sDebug = true;

    private Log() {
    }

    public static void init(Context context, boolean debug) {
        sDebug = debug || (context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static void d(String tag, String format, Object... args) {
        if (sDebug) {
            android.util.Log.d(String.valueOf(tag), format(format, args));
        }
    }

    public static void i(String tag, String format, Object... args) {
        if (sDebug) {
            android.util.Log.i(String.valueOf(tag), format(format, args));
        }
    }

    public static void w(String tag, String format, Object... args) {
        android.util.Log.w(String.valueOf(tag), format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        android.util.Log.e(String.valueOf(tag), format(format, args));
    }

    /**
     * A message without arguments is written as it is, so a '%' in it needs no escaping.
     */
    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (java.util.IllegalFormatException e) {
            return format + " " + java.util.Arrays.toString(args);
        }
    }
}
