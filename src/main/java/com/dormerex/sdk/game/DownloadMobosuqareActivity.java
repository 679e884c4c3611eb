/*
 * Shows a title-less, dialog-styled screen that offers to open a market listing. onClick compares
 * the clicked view against the "download" and "cancel" ids. Download fires a market: view intent,
 * and cancel closes the screen.
 */
package com.dormerex.sdk.game;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;

@SdkExportModules(SdkModule.None)
public class DownloadMobosuqareActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView("dormerex_download_dormerex");

		Window window = getWindow();
		window.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_dialog"));
	}

	@Override
	public void onClick(View v) {
		// Both ids are looked up by name on every click rather than cached.
		int downloadId = findViewIdByName("download");
		int cancelId = findViewIdByName("cancel");

		
		if (v.getId() == downloadId) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?id=com.dormerex.market.hottest"));
			try {
				// A successful launch leaves this screen open as well; only the cancel button
				// calls finish.
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				// No app on this device handles the market: scheme; leave the dialog open.
			}
		} else if (v.getId() == cancelId) {
			finish();
		}
	}
}
