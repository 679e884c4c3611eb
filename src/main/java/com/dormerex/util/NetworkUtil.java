/*
 * Checks connectivity by walking every NetworkInfo the ConnectivityManager lists, not only the
 * active network.
 */
package com.dormerex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public final class NetworkUtil {

    private NetworkUtil() {
    }

    // True if any network reports connected; false if the service is unavailable.
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo[] netinfo = cm.getAllNetworkInfo();
        // A null list is treated as no connection and falls through to false.
        if (netinfo != null) {
            for (int i = 0; i < netinfo.length; i++) {
                // Returns on the first connected entry, and later entries are not checked.
                if (netinfo[i].isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }
}
