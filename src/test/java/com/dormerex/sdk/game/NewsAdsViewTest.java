/*
 * Places the SDK's banner (DormerexAdsView) and popup (DormerexPopupView) in a plain activity
 * layout and drives the main looper to check them. The banner stays hidden until a user is signed
 * in, then rotates through its news one step every 10 seconds, starting again from the first item
 * when show() reloads it, and a click opens the shown item's link. The popup takes its gravity and
 * animation from the position it is given, top when none is named. Leaving the window must produce
 * a click track that GameServer records.
 */
package com.dormerex.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormerex.SdkTestCase;
import com.dormerex.managers.TaplerCredentialManager;
import com.melsarix.studio.kaka.valentine.R;

import host.GameServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The news ad views in a game's own layout. */
public class NewsAdsViewTest extends SdkTestCase {

	@Test
	public void bannerRotatesAdsNewsPopupShowsWhereItsLayoutSaysClickSendsLinkAndTrack() throws Exception {
		final Activity game = Robolectric.setupActivity(Activity.class);
		LinearLayout layout = new LinearLayout(game);
		final DormerexAdsView banner = new DormerexAdsView(game);
		layout.addView(banner);
		layout.addView(new DormerexPopupView(game, 320, 50, "bottom"));
		game.setContentView(layout); // before sign-in: no news yet, both retry a minute later
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());

		signInDevice();
		// Advancing the looper a full minute reaches the retry scheduled when the views were
		// attached, now with a user signed in; idleUntil then waits until both are showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		idleUntil(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return banner.getVisibility() == View.VISIBLE && p != null && p.isShowing();
		});
		assertEquals("Try Heart Pop", text(banner));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("Double hearts weekend", ((TextView) popup.getContentView().findViewById(R.id.ads_title)).getText());
		// The popup's root view holds the WindowManager params it was added with; for "bottom",
		// their vertical gravity bits must say BOTTOM.
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
		assertEquals(Gravity.BOTTOM, window.gravity & Gravity.VERTICAL_GRAVITY_MASK);
		assertEquals(R.style.Dormerex_Animation_PopupWindow_Bottom, popup.getAnimationStyle());

		// One 10-second step moves the banner from the first item to the second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Sweet week", text(banner));
		banner.show(); // a second load restarts the rotation, still one step each 10 s
		settle();
		assertEquals("Try Heart Pop", text(banner));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Sweet week", text(banner));
		// The click opens the link of the item shown at that moment, the second one.
		banner.performClick();
		assertEquals("http://news.example/sweet-week", shadowOf(game).getNextStartedActivity().getDataString());

		game.setContentView(new View(game)); // leaving the window sends the tracks
		final String user = TaplerCredentialManager.getInstance().getCurrentUser().getUserId();
		// Polled with idleUntil rather than asserted once, since the track for news n6 by this
		// user is only recorded some time after the window goes.
		idleUntil(() -> GameServer.get().newsTracks().stream().anyMatch(t -> "n6".equals(t.optString("id"))
				&& "click".equals(t.optString("action")) && user.equals(t.optString("taplerId"))));
	}

	@Test
	public void popupSitsAtTheTopWhenItsLayoutNamesNoPosition() {
		Activity game = Robolectric.setupActivity(Activity.class);
		// An empty attribute set acts like a layout that names no position; the private fields are
		// read by reflection to check the defaults.
		DormerexPopupView popup = new DormerexPopupView(game, Robolectric.buildAttributeSet().build());
		PopupWindow window = ReflectionHelpers.getField(popup, "mPopupWindow");
		assertEquals(R.style.Dormerex_Animation_PopupWindow_Top, window.getAnimationStyle());
		assertEquals(Gravity.TOP, (int) ReflectionHelpers.getField(popup, "mPopupGravity"));
	}

	private static CharSequence text(DormerexAdsView banner) {
		// Relies on the banner's second child being a LinearLayout whose first child is the text
		// view; a change to the banner's layout breaks this chain of casts.
		return ((TextView) ((LinearLayout) banner.getChildAt(1)).getChildAt(0)).getText();
	}
}
