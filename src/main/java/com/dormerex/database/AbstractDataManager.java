package com.dormerex.database;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;

import java.util.Date;

/**
 * Base of the data managers: keeps the context whose content resolver they use.
 */
@SdkExportModules(SdkModule.None)
public abstract class AbstractDataManager {

    private static final String TAG = AbstractDataManager.class.getSimpleName();

    private final Context mContext;

    protected AbstractDataManager(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * The authority the host's manifest gives the provider (the first one when it lists several),
     * or null when the manifest does not declare it.
     */
    protected static String getAuthority(Context context, Class<? extends ContentProvider> provider) {
        try {
            ProviderInfo info = context.getPackageManager().getProviderInfo(
                    new ComponentName(context, provider), 0);
            return info.authority == null ? null : info.authority.split(";")[0];
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "%s is not declared in the manifest", provider.getName());
            return null;
        }
    }

    protected static Long time(Date date) {
        return date == null ? null : date.getTime();
    }
}
