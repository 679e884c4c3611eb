/*
 * Checks the notification-bar news flow and the Condition objects it rests on. A sign-in with no
 * screen watching posts news; after the bar is cleared, WelcomeActivity's repeated sign-in posts
 * it again, filtered against the packages on the device. Confirming the dialog that the
 * notification's intent opens starts the market link, finishes the screen and marks the news read,
 * after which NewsServiceClient no longer returns it. ConditionFactory builds nested And, Not and
 * Package conditions from JSON.
 */
package com.dormerex.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.dormerex.SdkTestCase;
import com.dormerex.conditions.Condition;
import com.dormerex.conditions.ConditionFactory;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.services.news.NewsServiceClient;
import com.dormerex.util.SecurityUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Notification-bar news after sign-in, and the conditions they rest on. */
public class NotificationBarNewsTest extends SdkTestCase {

	@Test
	public void afterSignInNewsWhoseConditionFailsIsPostedAndConfirmOpensItAndMarksItRead() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final NotificationManager bar = app.getSystemService(NotificationManager.class);
		signIn("luna"); // a sign-in no screen watches, as another game's or the game's own call
		idleUntil(() -> bar.getActiveNotifications().length > 0);
		// Cleared so that the next wait only passes on news posted by the second sign-in.
		bar.cancelAll();
		Robolectric.setupActivity(WelcomeActivity.class); // signs the stored account in again
		idleUntil(() -> bar.getActiveNotifications().length > 0);
		StatusBarNotification[] posted = bar.getActiveNotifications();
		assertEquals(1, posted.length); // "Get Ninja Kaka" is dropped: this game is installed
		assertEquals("Get Heart Pop", posted[0].getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));

		// The notification's PendingIntent is unwrapped to its saved intent, and the click screen
		// is built from it directly, as a tap would.
		NotificationBarClickActivity click = Robolectric.buildActivity(NotificationBarClickActivity.class,
				shadowOf(posted[0].getNotification().contentIntent).getSavedIntent()).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.example.games.heartpop", shadowOf(click).getNextStartedActivity().getDataString());
		assertTrue(click.isFinishing());
		final TaplerOwner user = TaplerCredentialManager.getInstance().getCurrentUser();
		// Polled for the same user and device id rather than asserted once, since the read mark is
		// not yet in place when the click returns.
		idleUntil(() -> NewsServiceClient.getInstace().getNews(user, SecurityUtil.getSystemDeviceID(app), 8).stream()
				.noneMatch(n -> n.getId().equals("n4")));
	}

	@Test
	public void conditionsNestAndTestThePackagesOnTheDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Type names are written bare, with a leading dot and fully qualified, and the factory
		// resolves each; the Not is nested through baseCondition inside the And's conditions list.
		Condition oldVersionWithoutHeartPop = ConditionFactory.createCondition(new JSONObject("{forced:true, notifyId:3,"
				+ " condition:{type:'AndCondition', conditions:["
				+ "{condition:{type:'PackageCondition', packageName:'', MinVersionCode:1, MaxVersionCode:1}},"
				+ "{condition:{type:'.NotCondition', baseCondition:"
				+ "{condition:{type:'com.dormerex.conditions.PackageCondition', packageName:'com.example.games.heartpop'}}}}]}}"));
		assertTrue(oldVersionWithoutHeartPop.isForced());
		assertEquals(3, oldVersionWithoutHeartPop.getNotifyId());
		// isMatch accepts null as its second argument here.
		assertTrue(oldVersionWithoutHeartPop.isMatch(app, null));
		// The same package test with MinVersionCode 2 and no maximum does not match, so the
		// version bounds are really checked.
		assertFalse(ConditionFactory.createCondition(new JSONObject(
				"{condition:{type:'PackageCondition', packageName:'', MinVersionCode:2}}")).isMatch(app, null));
	}
}
