/*
 * A short-lived activity opened when the update notification is tapped. Once resumed, it reads the
 * ShowInfo stored under "config", asks UpdateReminder to start RemindDialog, and then finishes
 * itself.
 */
package com.dormerex.services.update.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.update.MoboLog;

/**
 * Show Update Dialog
 */
@SdkExportModules(SdkModule.None)
public class UpdateActivity extends Activity {

	private ShowInfo DialogConfig;
	private final static String TAG = "UpdateActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		Intent intent = getIntent();
		DialogConfig = new ShowInfo();
		// "config" is the key UpdateReminder.showNotification puts the ShowInfo under.
		DialogConfig = (ShowInfo) intent.getSerializableExtra("config");
		MoboLog.e(TAG,DialogConfig.toString());
		try {
			UpdateReminder.remindDialog(UpdateActivity.this, DialogConfig);
			// finish() is reached only if starting the dialog did not throw.
			this.finish();
		} catch (Exception e) {
		}
	}

}
