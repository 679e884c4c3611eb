package com.dormerex.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.tapler.TaplerMessageParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * String helpers shared by the SDK: null-safe conversions, "first usable value" pickers for merges,
 * input checks, and reading text from assets and URIs.
 */
@SdkExportModules(SdkModule.None)
public final class StringUtil {

    private static final String TAG = StringUtil.class.getSimpleName();

    private static final Pattern EMAIL = Pattern
            .compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}");

    private StringUtil() {
    }

    /**
     * The string under name, or null when the object is null or the value is missing or JSON null.
     */
    public static String optString(JSONObject object, String name) {
        if (object == null || name == null || object.isNull(name)) {
            return null;
        }
        return object.optString(name, null);
    }

    public static String valueOf(CharSequence text) {
        return text == null ? null : text.toString();
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static int firstPostiveInt(int first, int second) {
        return first > 0 ? first : second;
    }

    public static long firstPostiveLong(long first, long second) {
        return first > 0 ? first : second;
    }

    public static double firstPostive(double first, double second) {
        return first > 0 ? first : second;
    }

    /**
     * The first value that is neither null nor empty, or null when there is none.
     */
    public static <T extends CharSequence> T firstNotEmpty(T[] values) {
        if (values != null) {
            for (T value : values) {
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    public static <T> T firstNotNull(T[] values) {
        if (values != null) {
            for (T value : values) {
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * A nickname must read as one Tapler name in messages ("@name"): a letter or '_' first, then
     * letters, digits, '_' or '-'.
     */
    public static boolean isNickNameValid(String nickName) {
        if (TextUtils.isEmpty(nickName) || !TaplerMessageParser.isTaplerNameStart(nickName.charAt(0))) {
            return false;
        }
        for (int i = 1; i < nickName.length(); i++) {
            if (!TaplerMessageParser.isTaplerNamePart(nickName.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The UTF-8 text of an asset file, or null when it cannot be read.
     */
    public static String stringFromAssert(Context context, String fileName) {
        try {
            return new String(FileSystemUtil.readAll(context.getAssets().open(fileName)), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Could not read asset %s: %s", fileName, e);
            return null;
        }
    }

    /**
     * The decoded value of the first query parameter with this name, or null. Unlike
     * Uri.getQueryParameter, a '+' decodes to a space, as URLEncoder writes it.
     */
    public static String getQueryParameter(Uri uri, String name) {
        String query = uri == null ? null : uri.getEncodedQuery();
        if (query == null || name == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(decode(key))) {
                return eq < 0 ? "" : decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
