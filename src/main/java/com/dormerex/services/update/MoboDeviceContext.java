package com.dormerex.services.update;

import android.content.Context;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * The device as the servers know it: its ANDROID_ID, which also keys the configs they encrypt for it.
 */
@SdkExportModules(SdkModule.None)
public class MoboDeviceContext {
	private final Context mContext;

	public MoboDeviceContext(Context context) {
		mContext = context;
	}

	public String getDeviceId() {
		return MoboSecurityUtil.getSystemDeviceID(mContext);
	}
}
