/*
 * Reads the running app's package name, version code and version name once, at construction, and
 * hands them out unchanged; MoboRequestParams sends all three to the server.
 */
package com.dormerex.services.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * The running app: its package and version.
 */
@SdkExportModules(SdkModule.None)
public class MoboAppContext {
	private final String mPackageName;
	/**
	 * Not final because it is set only inside the try below.
	 */
	private int mVersionCode;
	private String mVersionName;

	public MoboAppContext(Context context) {
		mPackageName = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(mPackageName, 0);
			mVersionCode = info.versionCode;
			mVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package entry is only logged, so the version code stays 0 and the name
			// null.
			MoboLog.e("MoboAppContext", "No package info: " + e);
		}
	}

	public String getPackageName() {
		return mPackageName;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public String getVersionName() {
		return mVersionName;
	}
}
