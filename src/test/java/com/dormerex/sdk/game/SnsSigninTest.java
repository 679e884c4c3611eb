/*
 * Drives Edit profile's Twitter and Facebook sign-in under Robolectric with a fresh owner set as
 * the current user. The Twitter button starts a sign-in activity whose form is submitted twice,
 * first without a password and then with one. The Facebook button opens a login dialog in the
 * profile's own window. Success is read back from the "sns" and "facebook-session" shared
 * preferences.
 */
package com.dormerex.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.dormerex.SdkTestCase;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.melsarix.studio.kaka.valentine.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Twitter and Facebook sign-in from Edit profile. */
public class SnsSigninTest extends SdkTestCase {

	@Test
	public void signsInToTwitterAndFacebookFromEditProfile() throws Exception {
		// The owner is set before the activity is created; signedOutProfileTapsDoNothing shows
		// these buttons start nothing without a signed-in user.
		TaplerCredentialManager.getInstance().setCurrentUser(new TaplerOwner());
		final EditProfileActivity profile = Robolectric.setupActivity(EditProfileActivity.class);
		SharedPreferences sns = profile.getSharedPreferences("sns", 0);

		profile.findViewById(R.id.twitter).performClick();
		// Builds the sign-in activity from the intent the profile actually started, so it gets
		// whatever extras the button put in.
		final TwitterSigninActivity twitter = Robolectric.buildActivity(TwitterSigninActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		((EditText) twitter.findViewById(R.id.email_box)).setText("kaka@example.com");
		twitter.findViewById(R.id.sign_in).performClick();
		// Sign-in answers asynchronously, so the test waits for a toast before reading it; with no
		// password it must fail and keep the activity open.
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(twitter.getString(R.string.dormerex_twitter_authentication_failed),
				ShadowToast.getTextOfLatestToast());
		assertFalse(twitter.isFinishing());

		((EditText) twitter.findViewById(R.id.password_box)).setText("secret");
		twitter.findViewById(R.id.sign_in).performClick();
		// With a password the activity finishes on success, and only then is the Twitter token
		// expected in the preferences.
		idleUntil(twitter::isFinishing);
		assertTrue(sns.getString("Twitter.oauth_token", "").length() > 0);

		profile.findViewById(R.id.facebook).performClick();
		// Facebook login is a dialog rather than a started activity, so it is taken from
		// ShadowDialog instead of the started-activity queue.
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.email_box)).setText("kaka@example.com");
		((EditText) login.findViewById(R.id.password_box)).setText("secret");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted to the main looper, so the session is stored before
		// the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sns.getString("Facebook.session_key", "").length() > 0);
		assertNotNull(profile.getSharedPreferences("facebook-session", 0).getString("access_token", null));
	}
}
