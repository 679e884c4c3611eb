/*
 * Exercises the Tapler screens under Robolectric against the seeded server data. It covers Main's
 * Tapler tab with its header, news feeds, follow lists and badge grid; friend profiles opened from
 * lists or message links and the follow dialog; message parsing into link spans; and Edit profile.
 * Helpers sign in, search Main's window including embedded activity windows, and render a feed as
 * text with link targets. Loads are asynchronous, so each read waits with idleUntil first. view()
 * needs mRoot, which only taplerTab sets.
 */
package com.dormerex.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dormerex.SdkTestCase;
import com.dormerex.database.TaplerDataManager;
import com.dormerex.managers.ConfigManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.view.TabController;
import com.melsarix.studio.kaka.valentine.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The Tapler tab, friend lists and profiles, badges, message links, Edit profile. */
public class TaplerTest extends SdkTestCase {
	/**
	 * Decor view of Main's window, set by taplerTab; view() searches from it, so view() is usable
	 * only after taplerTab in the same test.
	 */
	private View mRoot;

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Signs in as the seed's Luna (follows Rex and Mika; badges 1 and 3) and opens Main's Tapler tab. */
	private void taplerTab() throws Exception {
		signIn("luna");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		mRoot = main.getWindow().getDecorView();
		// The Tapler content is shown only once the square tab is selected; every later view()
		// lookup depends on it.
		view(R.id.tab_square).performClick();
	}

	/** The view with this id in Main's window, the windows of the activities embedded in it included. */
	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		// The cast is unchecked: a view of the wrong type fails with ClassCastException where the
		// caller assigns it, and an absent id gives null.
		return (T) find(mRoot, id);
	}

	/** findViewById stops at an embedded window's root; this looks inside it. */
	private static View find(View v, int id) {
		// Depth-first search: the loop does not run if v already has the id or is not a ViewGroup;
		// otherwise the first match in child order wins.
		for (int i = 0; v.getId() != id && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		// Reached when v itself has the id, in which case the loop never ran, or when no child
		// matched, giving null.
		return v.getId() == id ? v : null;
	}

	/** The list's messages, each "text [link url]...". */
	private static String feed(AdapterView<?> list) throws Exception {
		// Feeds fill in asynchronously, so this waits until the list is both shown and has an
		// adapter before reading it.
		idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		StringBuilder s = new StringBuilder();
		// Stops at the first item that is not a TaplerMessage. For example, a message with three
		// URLSpans renders as one line, "text [Rex url] [Newcomer url] [Heart Pop url]".
		for (int i = 0; i < list.getCount() && list.getItemAtPosition(i) instanceof TaplerMessage; i++) {
			Spanned m = (Spanned) ((TaplerMessage) list.getItemAtPosition(i)).getMessage();
			s.append(m);
			for (URLSpan span : m.getSpans(0, m.length(), URLSpan.class)) {
				s.append(" [").append(m.subSequence(m.getSpanStart(span), m.getSpanEnd(span))).append(' ').append(span.getURL()).append(']');
			}
			s.append('\n');
		}
		return s.toString();
	}

	private static Intent nextActivity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Activities started from spans or non-activity contexts are recorded on the application's
		// shadow; peek leaves the intent queued, get removes it so the next call sees the next
		// start.
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void taplerTabShowsHeaderSummariesAndFeedsWithLinks() throws Exception {
		taplerTab();
		assertEquals("Luna", text(view(R.id.tapler_nickname)));
		// other tests may have changed Luna's credits on the server (it lasts for the run)
		assertEquals("Credits: " + TaplerCredentialManager.getInstance().getCurrentUser().getCredit(), text(view(R.id.tapler_credit)));
		// The seed's "@Rex", "*Newcomer*" and "#Heart Pop#" markers show up as link text, with the
		// tapler, badge and market URIs behind them.
		assertTrue(feed(view(R.id.all_news_list)).contains("@Rex check in for *Newcomer*, then try #Heart Pop#"
				+ " [Rex mobotap://tapler/details?id=1002] [Newcomer mobotap://badges/details?name=Newcomer]"
				+ " [Heart Pop mobotap://market/details?pname=com.example.games.heartpop]\n"));
		view(R.id.tapler_me).performClick();
		assertTrue(feed(view(R.id.me_news_list)).contains(
				"is playing #Ninja Kaka# [Ninja Kaka mobotap://market/details?pname=com.melsarix.studio.kaka.valentine]"));
		TabController tabs = view(R.id.tapler_cat_controler);
		tabs.setSelectedIndex(1);
		// Index 1 of the category controller shows follow counts and index 2 the badge count, both
		// in the same summary view.
		assertEquals("Follow: 2 Followers: 2", text(view(R.id.tapler_recent_activities)));
		tabs.setSelectedIndex(2);
		assertEquals("Badges: 2", text(view(R.id.tapler_recent_activities)));
	}

	@Test
	public void parserKeepsTheTextAfterATaplerIdAndDropsTheBar() {
		// The id after the bar turns into an id link and the "|42" is dropped from the text;
		// "@ann" has no id, so it links by name, and the "!" stays outside the link.
		CharSequence m = TaplerMessageParser.parseMessage("@tom|42 hi @ann!");
		assertEquals("@tom hi @ann!", m.toString());
		URLSpan[] links = ((Spanned) m).getSpans(0, m.length(), URLSpan.class);
		assertEquals("mobotap://tapler/details?id=42", links[0].getURL());
		assertEquals("mobotap://tapler/details?name=ann", links[1].getURL());
	}

	@Test
	public void followListsOpenTheFriendProfileInTheTab() throws Exception {
		taplerTab();
		((TabController) view(R.id.tapler_cat_controler)).setSelectedIndex(1);
		AdapterView<?> follows = view(R.id.follow_list);
		idleUntil(() -> follows.getAdapter() != null);
		TaplerFriend rex = (TaplerFriend) follows.getItemAtPosition(0);
		assertEquals("Rex", rex.getNickName().toString());
		// Luna already follows Rex in the seed, so he cannot be followed again.
		assertFalse(rex.canFollow());
		((TabController) view(R.id.follow_follower_controler)).setSelectedIndex(1);
		AdapterView<?> followers = view(R.id.follower_list);
		idleUntil(() -> followers.getAdapter() != null && followers.getVisibility() == View.VISIBLE);
		assertEquals("Mika", ((TaplerFriend) followers.getItemAtPosition(1)).getNickName().toString());

		// The profile opens inside the tab's host rather than through a recorded start, so it is
		// taken as DormerexActivity's top activity.
		followers.performItemClick(null, 1, 0);
		FriendProfileActivity profile = (FriendProfileActivity) DormerexActivity.INSTANCE.getTopActivity();
		idleUntil(() -> profile.findViewById(R.id.btn_follow).getVisibility() == View.VISIBLE);
		assertEquals("Mika", text(profile.findViewById(R.id.tapler_nickname)));
		// Luna follows Mika, so the button already offers Unfollow.
		assertEquals(profile.getString(R.string.dormerex_un_follow), text(profile.findViewById(R.id.btn_follow)));
	}

	/** Opens Rex's profile as a message link does; the follow button's text once loaded. */
	private static FriendProfileActivity rexProfile() throws Exception {
		// Uses the same URI as the link in the seed message, so this covers the link path too.
		Intent link = new Intent().setData(Uri.parse("mobotap://tapler/details?id=1002"));
		FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class, link).setup().get();
		idleUntil(() -> profile.findViewById(R.id.btn_follow).getVisibility() == View.VISIBLE);
		assertEquals("Rex", text(profile.findViewById(R.id.tapler_nickname)));
		return profile;
	}

	/** Confirms the Follow dialog the button opens; the button's text once the server has answered. */
	private static String confirmFollowDialog(FriendProfileActivity profile) throws Exception {
		View button = profile.findViewById(R.id.btn_follow);
		button.performClick();
		// The button starts the dialog for a result; the test builds the dialog itself and hands
		// its result code back, because Robolectric does not carry results between activities on
		// its own.
		IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		FollowDialogActivity dialog = Robolectric.buildActivity(FollowDialogActivity.class, started.intent).setup().get();
		dialog.findViewById(R.id.btn_follow).performClick();
		assertTrue(dialog.isFinishing());
		shadowOf(profile).receiveResult(started.intent, shadowOf(dialog).getResultCode(), null);
		// Waits for the server reply, after which the button is visible again and shows its new
		// text.
		idleUntil(() -> button.getVisibility() == View.VISIBLE);
		return text(button);
	}

	@Test
	public void friendProfileFollowsThenUnfollowsThroughTheFollowDialog() throws Exception {
		// The device account starts out not following Rex, as the next assertion on the button
		// checks.
		signInDevice();
		FriendProfileActivity profile = rexProfile();
		String follow = profile.getString(R.string.dormerex_follow), unfollow = profile.getString(R.string.dormerex_un_follow);
		assertEquals(follow, text(profile.findViewById(R.id.btn_follow)));
		assertEquals(unfollow, confirmFollowDialog(profile));
		// A freshly built profile reloads from the server, which shows the follow was stored there
		// and not only in the old screen.
		profile = rexProfile();
		assertEquals(unfollow, text(profile.findViewById(R.id.btn_follow)));
		assertEquals(follow, confirmFollowDialog(profile));
	}

	private static String badgeName(Intent intent) {
		TaplerBadgeDetailActivity detail = Robolectric.buildActivity(TaplerBadgeDetailActivity.class, intent).setup().get();
		return text(detail.findViewById(R.id.badge_name));
	}

	@Test
	public void badgesGridAndLinksOpenTheBadgeDetailByIdOrName() throws Exception {
		taplerTab();
		((TabController) view(R.id.tapler_cat_controler)).setSelectedIndex(2);
		AdapterView<?> grid = view(R.id.badge_gridview);
		idleUntil(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE);
		assertEquals(2, grid.getCount());
		assertEquals(1706745600000L, TaplerDataManager.getInstance().queryBadgeById(3).getLastModified());
		// Luna holds badges 1 and 3, so grid position 1 is badge 3, "Sweet Tooth", reached here as
		// in the id link below.
		grid.performItemClick(null, 1, 0);
		assertEquals("Sweet Tooth", badgeName(nextActivity()));
		assertEquals("Sweet Tooth", badgeName(new Intent().setData(Uri.parse("mobotap://badges/details?id=3"))));
		assertEquals("Newcomer", badgeName(new Intent().setData(Uri.parse("mobotap://badges/details?name=Newcomer"))));
	}

	/** Clicks the link with this text in the message. */
	private static void click(Spanned message, String link) {
		// Matches by the text the span covers and clicks the first match; if nothing matches, the
		// AssertionError names the link and the message.
		for (ClickableSpan span : message.getSpans(0, message.length(), ClickableSpan.class)) {
			if (link.equals(message.subSequence(message.getSpanStart(span), message.getSpanEnd(span)).toString())) {
				span.onClick(null);
				return;
			}
		}
		throw new AssertionError("no link " + link + " in " + message);
	}

	@Test
	public void messageLinksOpenTheProfileTheBadgeAndTheMarket() throws Exception {
		taplerTab();
		AdapterView<?> all = view(R.id.all_news_list);
		feed(all);
		Spanned message = null;
		// Scans from the top of the feed for the seed message that carries all three link kinds.
		for (int i = 0; message == null || !message.toString().startsWith("@Rex check in"); i++) { // Mika's, in the seed
			message = (Spanned) ((TaplerMessage) all.getItemAtPosition(i)).getMessage();
		}
		click(message, "Rex");
		Intent profile = nextActivity();
		assertEquals(FriendProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("mobotap://tapler/details?id=1002", profile.getDataString());
		click(message, "Newcomer");
		Intent badge = nextActivity();
		assertEquals(TaplerBadgeDetailActivity.class.getName(), badge.getComponent().getClassName());
		assertEquals("Newcomer", badgeName(badge));

		Application app = RuntimeEnvironment.getApplication();
		// Clears earlier service starts, so the next read returns the one this click starts.
		shadowOf(app).clearStartedServices();
		click(message, "Heart Pop");
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UrlSpanHandleService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(UrlSpanHandleService.class, service).create().startCommand(0, 1);
		Intent market = nextActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.games.heartpop", market.getDataString());
	}

	@Test
	public void editProfileSetsNicknameAvatarInvitesAndToggles() throws Exception {
		TaplerCredentialManager credentials = TaplerCredentialManager.getInstance();
		signInDevice();
		EditProfileActivity profile = Robolectric.setupActivity(EditProfileActivity.class);

		profile.findViewById(R.id.set_name).performClick();
		Intent set = shadowOf(profile).getNextStartedActivity();
		assertEquals(profile.getString(R.string.dormerex_sign_up_title_set_nick_name), set.getStringExtra("title"));
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, set).setup().get();
		// nanoTime modulo 100000 adds up to five digits, so each run signs up a different nickname
		// on the shared server.
		String nick = "Kaka" + System.nanoTime() % 100000;
		((EditText) signup.findViewById(R.id.user_name_box)).setText(nick);
		((EditText) signup.findViewById(R.id.email_box)).setText(nick + "@players.example");
		((EditText) signup.findViewById(R.id.password_box)).setText("kaka-pass");
		((EditText) signup.findViewById(R.id.confirm_pwd_box)).setText("kaka-pass");
		signup.findViewById(R.id.btn_submit).performClick();
		// set_name is hidden once the profile has a nickname, which marks the end of the signup
		// round trip.
		idleUntil(() -> profile.findViewById(R.id.set_name).getVisibility() == View.GONE);
		assertEquals(nick, text(profile.findViewById(R.id.user_name)));

		profile.findViewById(R.id.set_icon).performClick();
		ChangeAvatarActivity avatars = Robolectric.buildActivity(ChangeAvatarActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		AdapterView<?> grid = avatars.findViewById(R.id.GridView01);
		// Grid position 2 corresponds to avatar id 3, which is checked against a fresh server read
		// rather than the cached owner.
		grid.performItemClick(null, 2, 0);
		idleUntil(avatars::isFinishing);
		TaplerOwner owner = credentials.getCurrentUser();
		TaplerUser onServer = new TaplerUser();
		onServer.setUserId(owner.getUserId());
		assertEquals(3, TaplerServiceManager.getInstance().getUserDetail(owner, onServer).getAvatarId());

		profile.findViewById(R.id.switch_account).performClick();
		assertEquals(SwitchAccountActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		profile.findViewById(R.id.invite_friends).performClick();
		Intent invite = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, invite.getAction());
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("I am playing Ninja Kaka"));

		// One tap on share turns on both the Facebook and Twitter post flags; a newly built Edit
		// profile still shows it checked, so the setting persists.
		profile.findViewById(R.id.share).performClick();
		assertTrue(((CheckBox) profile.findViewById(R.id.share_check_box)).isChecked());
		assertTrue(owner.isFacebookAllowPost() && owner.isTwitterAllowPost());
		assertTrue(((CheckBox) Robolectric.setupActivity(EditProfileActivity.class).findViewById(R.id.share_check_box)).isChecked());
		assertTrue(((CheckBox) profile.findViewById(R.id.subscription_check_box)).isChecked());
		// Leaving with the back key finishes the screen, after which the subscription is on record
		// under the new nickname.
		profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleUntil(profile::isFinishing);
		assertTrue(new ConfigManager(profile).isUserSubscript(nick));
	}

	@Test
	public void signedOutProfileTapsDoNothing() throws Exception {
		// Without signing in, none of the share, Twitter or Facebook taps starts an activity.
		Activity profile = Robolectric.setupActivity(EditProfileActivity.class);
		profile.findViewById(R.id.share).performClick();
		profile.findViewById(R.id.twitter).performClick();
		profile.findViewById(R.id.facebook).performClick();
		assertNull(shadowOf(profile).getNextStartedActivity());
	}
}
