/*
 * Hosts TaplerActivity as the base activity of a LengthwaysActivityGroup and keeps a static handle
 * to the current instance. It tears down the hosted activity before the group clears its own
 * activities, and it builds and handles the default options menu through MenuHelper.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.core.LengthwaysActivityGroup;
import com.dormerex.sdk.game.core.MenuHelper;

/**
 * Activity group that hosts the TaplerActivity as its base activity.
 */

@SdkExportModules(SdkModule.None)
public class DormerexActivity extends LengthwaysActivityGroup {
	/**
	 * Static handle to the most recently created instance. It is set in onCreate and cleared in
	 * onDestroy.
	 */
	public static DormerexActivity INSTANCE = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;

	    checkNetwork(this);
	}

	@Override
	protected void onDestroy() {
		// The handle is cleared only if it still points at this instance, so a newer instance
		// created before this one is destroyed keeps its handle.
		if (INSTANCE == this) {
			INSTANCE = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void clearActivitys() {
		// The hosted TaplerActivity first clears its own children and is then finished. Its static
		// handle is dropped even if it was already null, and only after that does the group clear
		// its own activities.
		if (TaplerActivity.INSTANCE != null) {
			TaplerActivity.INSTANCE.clearActivitys();
			TaplerActivity.INSTANCE.finish();
		}
		TaplerActivity.INSTANCE = null;

		super.clearActivitys();
	}

	@Override
	protected void launchBaseActivity() {
		Intent i;

		i = new Intent(this, TaplerActivity.class);
		addViewToCurrentWindow(i, "TaplerActivity");
	}
	
	@Override
	protected Activity getEventHandleActivity() {
		// Events are routed to MainActivity's static handle rather than to this group.
		return MainActivity.INSTANCE;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuHelper mh = new MenuHelper(this);
		mh.buildDefaultMenu(menu);
		
		// The default items are added before the base class sees the menu.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuHelper.onMenuItemSelected(item, this);
				
		return super.onOptionsItemSelected(item);
	}
}
