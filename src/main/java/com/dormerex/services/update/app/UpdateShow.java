package com.dormerex.services.update.app;

import android.content.Context;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.update.MoboLog;
import com.dormerex.services.update.MoboPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one update config (a JSON object with ShowInfo's field names; times in seconds).
 */
@SdkExportModules(SdkModule.None)
public class UpdateShow {
	private final static String TAG = "UpdateShow";

	/**
	 * An expired app (absoluteExpire, or the expired time reached) always gets the expired dialog.
	 * Otherwise, unless "Do not ask me again" was chosen or checkFrequency says not now: the force
	 * dialog for a forced update (isForceUpdate, or the forceExpired time reached), a notification
	 * for showModel "1", else the remind dialog.
	 */
	public void showUpdate(Context context, String config) throws JSONException {
		JSONObject json = new JSONObject(config);
		ShowInfo info = new ShowInfo();
		info.title = json.optString("title");
		info.content = json.optString("content");
		info.okText = json.optString("okText");
		info.cancelText = json.optString("cancelText");
		info.showModel = json.optString("showModel");
		info.frequency = json.optString("frequency");
		info.limitTimes = json.optInt("limitTimes");
		info.downloadUrl = json.optString("downloadUrl");
		info.absoluteExpire = json.optBoolean("absoluteExpire");
		info.expired = json.optLong("expired");
		info.forceExpired = json.optLong("forceExpired");
		info.isForceUpdate = json.optBoolean("isForceUpdate");
		info.isShowCheckBox = json.optBoolean("isShowCheckBox");

		long now = System.currentTimeMillis() / 1000;
		if (info.absoluteExpire || (info.expired > 0 && now >= info.expired)) {
			MoboLog.i(TAG, "expired");
			UpdateReminder.expiredDialog(context, info);
		} else if (!MoboPreferences.getPreferences(context, "update_service_config").getBoolean("Show", false)
				&& UpdateReminder.checkFrequency(context, info)) {
			if (info.isForceUpdate || (info.forceExpired > 0 && now >= info.forceExpired)) {
				UpdateReminder.forceDialog(context, info);
			} else if ("1".equals(info.showModel)) {
				UpdateReminder.showNotification(context, info);
			} else {
				UpdateReminder.remindDialog(context, info);
			}
		}
	}
}
