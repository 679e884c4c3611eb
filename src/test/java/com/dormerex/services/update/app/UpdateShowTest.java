/*
 * Checks which prompt UpdateShow.showUpdate starts for a JSON config and when it starts none.
 * show() wraps fields into a JSON object, runs showUpdate on the application and returns the class
 * of the activity it started, or null. Some cases depend on state showUpdate leaves behind: the
 * "Show" flag in "update_service_config" and how often a frequency has already prompted.
 */
package com.dormerex.services.update.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dormerex.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** UpdateShow's choice of prompt, and the rules that hold a prompt back. */
public class UpdateShowTest extends SdkTestCase {
	/**
	 * Every start is recorded on this application's shadow, which show() reads after each call.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void picksExpiredThenForceThenNotificationOrRemind() throws Exception {
		// Expiry fields are in seconds: past is a minute ago and future is one day after that.
		long past = System.currentTimeMillis() / 1000 - 60;
		long future = past + 86400;
		// Neither expiry has passed and nothing forces an update, so a plain remind prompt is
		// shown.
		assertEquals(RemindDialog.class, show("\"frequency\":\"0\",\"expired\":" + future + ",\"forceExpired\":" + future));
		assertEquals(ForceDialog.class, show("\"frequency\":\"0\",\"isForceUpdate\":true"));
		assertEquals(ForceDialog.class, show("\"frequency\":\"0\",\"forceExpired\":" + past));
		assertEquals(ExpiredDialog.class, show("\"frequency\":\"0\",\"expired\":" + past + ",\"isForceUpdate\":true"));
		assertEquals(ExpiredDialog.class, show("\"absoluteExpire\":true"));

		// showModel "1" posts a notification instead of starting an activity, so show() returns
		// null; tapping the notification opens UpdateActivity.
		assertNull(show("\"frequency\":\"0\",\"showModel\":\"1\",\"title\":\"Version 2\""));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(UpdateActivity.class.getName(), tap.getComponent().getClassName());

		// "Do not ask me again" holds back every prompt but the expired one.
		app.getSharedPreferences("update_service_config", 0).edit().putBoolean("Show", true).commit();
		// Even a forced update starts nothing once "Show" is set, but a passed "expired" still
		// brings up ExpiredDialog.
		assertNull(show("\"frequency\":\"0\",\"isForceUpdate\":true"));
		assertEquals(ExpiredDialog.class, show("\"frequency\":\"0\",\"expired\":" + past));
		// an older notification's remind prompt then closes itself
		Intent remind = new Intent(app, RemindDialog.class).putExtra(UpdateReminder.SHOW_INFO, new ShowInfo());
		assertTrue(Robolectric.buildActivity(RemindDialog.class, remind).setup().get().isFinishing());
	}

	@Test
	public void checkFrequencyLimitsPrompts() throws Exception {
		// Frequency "1" prompts at most once a day, frequency "2" prompts up to limitTimes times
		// (here 2, then null), and frequency "3" does not prompt here.
		assertEquals(RemindDialog.class, show("\"frequency\":\"1\""));
		assertNull(show("\"frequency\":\"1\"")); // once a day
		assertEquals(RemindDialog.class, show("\"frequency\":\"2\",\"limitTimes\":2"));
		assertEquals(RemindDialog.class, show("\"frequency\":\"2\",\"limitTimes\":2"));
		assertNull(show("\"frequency\":\"2\",\"limitTimes\":2"));
		assertNull(show("\"frequency\":\"3\""));
	}

	/** The activity that showing the config started, or null. */
	private Class<?> show(String fields) throws Exception {
		new UpdateShow().showUpdate(app, "{" + fields + "}");
		Intent started = shadowOf(app).getNextStartedActivity();
		// Null when nothing was started, for example a notification prompt or a prompt held back.
		return started == null ? null : Class.forName(started.getComponent().getClassName());
	}
}
