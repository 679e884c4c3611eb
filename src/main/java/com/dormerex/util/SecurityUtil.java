package com.dormerex.util;

import android.content.Context;
import android.util.Base64;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.update.MoboSecurityUtil;

import java.io.UnsupportedEncodingException;

/**
 * Device id, MD5, DES and Base64 helpers. The device id, MD5 and DES work is MoboSecurityUtil's;
 * this class adds the hex, per-device key and Base64 forms the SDK uses.
 */
@SdkExportModules(SdkModule.None)
public final class SecurityUtil {

    private static final String TAG = SecurityUtil.class.getSimpleName();

    private SecurityUtil() {
    }

    public static String getSystemDeviceID(Context context) {
        return MoboSecurityUtil.getSystemDeviceID(context);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text, or null for null text.
     */
    public static String md5String(String text) {
        if (text == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder(32);
            for (byte b : MoboSecurityUtil.md5(text)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * DES with a key bound to this package on this device, so stored values read back only here.
     * Null text gives null.
     */
    public static byte[] desEncrypt(Context context, String text) {
        if (text == null) {
            return null;
        }
        try {
            return MoboSecurityUtil.desEncrypt(deviceKey(context), text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * The text desEncrypt was given, or "" when the data does not decrypt with this device's key.
     */
    public static String desDecrypt(Context context, byte[] data) {
        try {
            byte[] plain = data == null ? null : MoboSecurityUtil.desDecrypt(deviceKey(context), data);
            return plain == null ? "" : new String(plain, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static byte[] deviceKey(Context context) throws UnsupportedEncodingException {
        byte[] digest = MoboSecurityUtil.md5(context.getPackageName() + "," + getSystemDeviceID(context));
        byte[] key = new byte[8];
        System.arraycopy(digest, 0, key, 0, key.length);
        return key;
    }

    public static String base64Encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String text) {
        return decode(text, Base64.NO_WRAP);
    }

    public static String urlSafeBase64Encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static byte[] urlSafeBase64Decode(String text) {
        return decode(text, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Null for null or malformed text.
     */
    private static byte[] decode(String text, int flags) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, flags);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Not Base64: %s", text);
            return null;
        }
    }
}
