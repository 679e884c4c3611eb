/*
 * Drives the SDK's account, main, dashboard, leaderboard and achievement screens in Robolectric,
 * with the helpers at the end playing the phone's part. start builds and sets up a screen and then
 * settles; next pops the last started intent; current walks nested ActivityGroups down to the
 * innermost tab; string resolves a resource by name with format arguments. Each test signs in or
 * types credentials, clicks views by id name and follows the started intents, building the next
 * screen from one when it needs to look inside it.
 */
package com.dormerex.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dormerex.SdkTestCase;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.game.AchievementCenter;
import com.dormerex.model.Achievement;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerOwner;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AvatarImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account, main, dashboard, leaderboard and achievement screens, and the unlock call. */
public class SdkScreensTest extends SdkTestCase {
	/**
	 * Typed by the switch-account and recovery tests; signing in with it must make it the current
	 * user's email.
	 */
	private static final String LUNA = "luna@players.example";

	@Test
	public void welcomeSignsInWithTheDeviceAccountAndOpensMain() throws Exception {
		// Before any sign-in, the welcome screen leaves an unregistered current user and starts
		// nothing.
		start(WelcomeActivity.class, null);
		assertFalse(user().isRegisted());
		assertNull(next());
		signIn("luna");
		// Once luna is signed in, the same screen goes straight on to MainActivity.
		start(WelcomeActivity.class, null);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void switchAccountReportsAWrongPasswordThenSignsIn() throws Exception {
		Activity a = start(SwitchAccountActivity.class, new Intent().putExtra("startFromWelcome", true));
		type(a, "email_box", LUNA);
		type(a, "password_box", "wrong");
		click(a, "sign_in");
		assertEquals(string("dormerex_sign_in_error"), ShadowToast.getTextOfLatestToast());
		// an app without the SDK's signature permission hears nothing of the account
		List<Intent> heard = new ArrayList<Intent>();
		IntentFilter accountActions = new IntentFilter("intent.action.dormerex.signin");
		accountActions.addAction("intent.action.dormerex.signout");
		a.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, accountActions);
		// Emptying this package's requested permissions in the package manager makes the app one
		// without that permission for the rest of the test.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).requestedPermissions = new String[0];
		type(a, "password_box", "luna-pass");
		click(a, "sign_in");
		assertEquals(10, shadowOf(a).getResultCode());
		assertEquals(LUNA, user().getEmail());
		// heard is checked only after the sign-out as well, so neither the sign-in above nor this
		// sign-out may reach the receiver.
		TaplerCredentialManager.getInstance().signOut();
		settle();
		assertNull(TaplerCredentialManager.getInstance().getCurrentUser());
		assertTrue(heard.isEmpty());
	}

	@Test
	public void signUpFlagsATakenEmailReportsAnEmptyFieldAndCreatesTheAccount() throws Exception {
		Activity a = start(SignupActivity.class, new Intent().putExtra("startFromWelcome", true));
		EditText email = (EditText) view(a, "email_box");
		email.setText("rex@players.example");
		// The listener is fired by hand because the email check runs when the field loses focus;
		// the address is one the server reports as taken.
		email.getOnFocusChangeListener().onFocusChange(email, false);
		settle();
		assertEquals(string("dormerex_email_not_available"), text(a, "verify_tips"));
		// nanoTime makes the name and email new on each run, so a repeated run does not collide
		// with an account made earlier.
		String name = "Romeo" + System.nanoTime();
		type(a, "user_name_box", name);
		type(a, "email_box", name + "@players.example");
		click(a, "btn_submit");
		// A missing password is reported in an alert dialog, not a toast.
		assertEquals(string("dormerex_password_not_empty"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(a, "password_box", "secret1");
		type(a, "confirm_pwd_box", "secret1");
		click(a, "btn_submit");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(user().isRegisted());
		assertEquals(name + "@players.example", user().getEmail());
	}

	@Test
	public void forgottenPasswordAsksTheServerForARecoveryMail() throws Exception {
		Activity account = start(SwitchAccountActivity.class, null);
		click(account, "forget_pwd");
		// The intent that forget_pwd started is used to build RetrievePwdActivity.
		Activity retrieve = start(RetrievePwdActivity.class, next());
		type(retrieve, "emailbox", LUNA);
		click(retrieve, "ok");
		// The result is replayed on the account screen with the intent it started for result; the
		// toast then names the address the recovery mail goes to.
		shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent,
				shadowOf(retrieve).getResultCode(), shadowOf(retrieve).getResultIntent());
		settle();
		assertEquals(string("dormerex_pwd_recovery_successed", LUNA), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTaplerTabMenuHasHomeBackToGameEditProfileAndHelp() throws Exception {
		signIn("luna");
		MainActivity main = start(MainActivity.class, null);
		main.setSelectedIndex(MainActivity.INDEX_DORMEREX);
		settle();
		// current() descends to the innermost tab, whose options menu is built into a RoboMenu.
		Activity tab = current(main);
		Menu menu = new RoboMenu(tab);
		tab.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		// Item 0 brings the dashboard back, item 2 starts EditProfileActivity and item 3 opens the
		// help link.
		tab.onOptionsItemSelected(menu.getItem(0));
		assertEquals(DashboardActivity.class, current(main).getClass());
		tab.onOptionsItemSelected(menu.getItem(2));
		assertEquals(EditProfileActivity.class.getName(), next().getComponent().getClassName());
		tab.onOptionsItemSelected(menu.getItem(3));
		assertEquals("http://help.sdk.example/help/", next().getDataString());
		// Back to game is chosen last because it finishes MainActivity and would end the other
		// checks.
		tab.onOptionsItemSelected(menu.getItem(1));
		assertTrue(main.isFinishing());
	}

	@Test
	public void mainShowsTheDashboardHotGamesAndTaplerTabs() throws Exception {
		signIn("luna");
		MainActivity main = start(MainActivity.class, null);
		assertEquals(DashboardActivity.class, current(main).getClass());
		click(main, "tab_hot_games");
		assertEquals(HotGamesActivity.class, current(main).getClass());
		click(main, "tab_square");
		// The direct child of the group is DormerexActivity while current() goes deeper; the
		// nickname is read from the parent of the innermost tab.
		assertEquals(DormerexActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
		assertEquals("Luna", text(current(main).getParent(), "tapler_nickname"));
		Activity shown = current(main);
		getInstrumentation().callActivityOnPause(main); // another screen over it (the Follow dialog) comes and goes
		getInstrumentation().callActivityOnResume(main);
		// Pausing and resuming must keep the same tab instance rather than build a new one.
		assertSame(shown, current(main));
	}

	@Test
	public void dashboardShowsTheUserOpensEachModuleAndChecksIn() throws Exception {
		signIn("luna");
		Activity dashboard = current(start(MainActivity.class, null));
		// Credits are read before check-in so the gain can be added and compared afterwards.
		int credit = user().getCredit();
		assertEquals("Luna", text(dashboard, "user_name"));
		assertEquals(string("dormerex_credit_count", String.valueOf(credit)), text(dashboard, "credits"));
		// Parallel arrays: each button at index i must start the screen at the same index.
		String[] buttons = { "btn_leaderboards", "btn_achievements", "btn_news", "btn_challenges" };
		Class<?>[] screens = { LeaderboardActivity.class, AchievementActivity.class, NewsTabsActivity.class, ChallengeTabsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(dashboard, buttons[i]);
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
		click(dashboard, "btn_check_in");
		Intent result = next();
		// The check-in result carries a TaplerAward, and the user's credits must grow by exactly
		// its amount.
		int gained = ((TaplerAward) result.getSerializableExtra("taplerAward")).getCredits();
		assertTrue(gained > 0);
		assertEquals(credit + gained, user().getCredit());
		// The same intent builds CheckinResultActivity, which must show the gain with a plus sign.
		Activity checkin = start(CheckinResultActivity.class, result);
		assertEquals("+" + gained, text(checkin, "increase_credit"));
	}

	@Test
	public void leaderboardsOpenTheRankListWithGlobalAndLocalTabsAndAFriendProfile() throws Exception {
		signIn("luna");
		Activity boards = start(LeaderboardActivity.class, null);
		ListView list = (ListView) view(boards, "leaderboard_list");
		// Clicks the first board; the intent this starts is used to build RankListActivity.
		shadowOf(list).performItemClick(0);
		ActivityGroup rank = start(RankListActivity.class, next());
		ListView ranking = (ListView) view(current(rank), "global_leaderboard");
		assertTrue(ranking.getAdapter().getCount() >= 4);
		// Finds Luna's row; the loop has no bound, so it fails with an exception instead of
		// stopping if Luna is not ranked.
		int row = 0;
		while (!"Luna".equals(((GameRankingItem) ranking.getItemAtPosition(row)).getUser().getNickName().toString())) {
			row++;
		}
		// The rank shown is the row index plus one, so row 0 reads as rank 1.
		assertEquals(string("dormerex_rank", String.valueOf(row + 1)), text(rank, "rank"));
		assertEquals(View.VISIBLE, view(rank, "rank").getVisibility());
		click(rank, "local");
		assertEquals(LocalLeaderboardActivity.class, current(rank).getClass());
		click(rank, "global");
		// Looked up again after switching back, as the earlier reference may belong to the tab
		// that was replaced.
		ranking = (ListView) view(current(rank), "global_leaderboard");
		shadowOf(ranking).performItemClick(1);
		Activity friend = start(FriendProfileActivity.class, next());
		assertEquals(((GameRankingItem) ranking.getItemAtPosition(1)).getUser().getNickName().toString(),
				text(friend, "tapler_nickname"));
	}

	@Test
	public void unlockedAchievementShowsGrantedTheOthersLocked() throws Exception {
		signIn("luna");
		// Unlocking and settling come before the list opens, so first-slice is already granted
		// when the list loads.
		AchievementCenter.getInstance().updateUserAchievementAsync("first-slice");
		settle();
		ListView list = (ListView) view(start(AchievementActivity.class, null), "achievement_list");
		settle(); // the granted icon is fetched behind the list
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			Achievement achievement = (Achievement) list.getItemAtPosition(i);
			// Exactly one of the four is granted, and a row's icon has a bitmap background exactly
			// when its achievement is granted.
			assertEquals(achievement.getAchievementId().equals("first-slice"), achievement.isGranted());
			View icon = view(list.getAdapter().getView(i, null, list), "achievement_icon");
			assertEquals(achievement.isGranted(), icon.getBackground() instanceof BitmapDrawable);
		}
	}

	@Test
	public void anAvatarIgnoresTheDownloadOfAPictureItNoLongerShows() throws Exception {
		String url = "http://img.example/avatars/earlier.png";
		AvatarImageView avatar = new AvatarImageView(RuntimeEnvironment.getApplication());
		// The second call, avatar id 3 with no URL, replaces the URL load that is still pending
		// from the first.
		avatar.loadAvatarIcon(url, 0, 0);
		avatar.loadAvatarIcon(null, 3, 0);
		Drawable builtIn = avatar.getDrawable();
		settle();
		// The download still finishes into the cache, but the view keeps the drawable set by the
		// later call.
		assertTrue(ImageManager.getInstance().isImageCacheValid(url));
		assertSame(builtIn, avatar.getDrawable());
	}

	// ---- the phone's part

	private static <T extends Activity> T start(Class<T> c, Intent intent) throws InterruptedException {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		// settle() runs right after setup, before the caller inspects the screen.
		settle();
		return a;
	}

	private static Intent next() {
		// Pops the next started intent; it is null when nothing was started, which the welcome
		// test relies on.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The innermost tab a group shows, whose window has the keys. */
	private static Activity current(Activity a) {
		// Stops at a group that has no current tab and returns that group itself.
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getCurrentActivity() != null) {
			a = ((ActivityGroup) a).getCurrentActivity();
		}
		return a;
	}

	private static TaplerOwner user() {
		return TaplerCredentialManager.getInstance().getCurrentUser();
	}

	private static void type(Activity a, String name, String text) {
		((EditText) view(a, name)).setText(text);
	}

	private static String string(String name, Object... args) {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// Expectations follow the app's own string resources; an unknown name gives id 0, and
		// getString then throws Resources.NotFoundException.
		return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()), args);
	}
}
