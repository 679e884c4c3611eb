/*
 * Checks the update check begun at program start: the configured server returns a remind-type
 * update. UpdateService is taken from the services the application started and then run by hand.
 * It must start RemindDialog, whose Update button opens the download URL.
 */
package com.dormerex.services.update.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dormerex.SdkTestCase;

import host.GameServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The update check that the program's start begins. */
public class UpdateCheckTest extends SdkTestCase {

	/**
	 * GameServer's update config stays in place between tests, so it is cleared after each one.
	 */
	@After
	public void noConfig() {
		GameServer.get().setUpdateConfig(null);
	}

	@Test
	public void remindConfigFromServerShowsRemindDialog() throws Exception {
		GameServer.get().setUpdateConfig("[{\"title\":\"Version 2\",\"frequency\":\"0\","
				+ "\"downloadUrl\":\"http://img.example/valentine-2.apk\"}]");
		final Application app = RuntimeEnvironment.getApplication();
		// The check service was already started when the application came up, so its intent is
		// waiting on the application's shadow.
		Intent check = shadowOf(app).getNextStartedService(); // GameApplication.initSdk
		assertEquals(UpdateService.class.getName(), check.getComponent().getClassName());

		// Robolectric only records service starts, so the service is created and given its command
		// here.
		Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(RemindDialog.class.getName(), shown.getComponent().getClassName());

		RemindDialog dialog = Robolectric.buildActivity(RemindDialog.class, shown).setup().get();
		dialog.findViewById(5).performClick(); // Update
		// The Update button starts an activity whose data is the config's downloadUrl.
		assertEquals("http://img.example/valentine-2.apk",
				shadowOf(dialog).getNextStartedActivity().getDataString());
	}
}
