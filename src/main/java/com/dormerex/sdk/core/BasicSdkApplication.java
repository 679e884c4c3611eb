package com.dormerex.sdk.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Application base of an SDK host: the API key and secret come from the manifest's application
 * meta-data DORMEREX_API_KEY and DORMEREX_API_SECRET.
 */
@SdkExportModules(SdkModule.None)
public class BasicSdkApplication extends Application {

    private static final String KEY_API_KEY = "DORMEREX_API_KEY";
    private static final String KEY_API_SECRET = "DORMEREX_API_SECRET";

    /**
     * A reserved key belongs to the packages under its reserved package; any other package using it
     * is refused with an IllegalArgumentException.
     */
    public static void validateKey(String packageName, String key, String reservedPackage, String reservedKey) {
        if (reservedKey.equals(key) && (packageName == null || !packageName.startsWith(reservedPackage))) {
            throw new IllegalArgumentException("The API key " + key + " is reserved for " + reservedPackage
                    + " and may not be used by " + packageName + ".");
        }
    }

    public String getAPIKey() {
        return getMetaData(KEY_API_KEY);
    }

    public String getAPISecret() {
        return getMetaData(KEY_API_SECRET);
    }

    /**
     * The meta-data string, or null when the manifest has none.
     */
    private String getMetaData(String name) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
