/*
 * Drives the game as the launcher starts it: StartActivity is set up, and the activity it starts
 * is built from that intent. Each test then sends touches, GL frames and key presses to that game
 * screen. ShadowGL1Lib.set chooses what a named native engine call answers, and its fields record
 * touches, sounds, textures and state. So a test sets an answer, triggers the call, and checks
 * what the game did with it in History, dialogs, started intents and the leaderboards.
 */
package com.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dormerex.SdkTestCase;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.game.WelcomeActivity;
import com.game.lib.History;
import com.melsarix.studio.kaka.valentine.R;
import com.melsarix.studio.kaka.valentine.StartActivity;

import host.ShadowGL1Lib;
import host.ShadowHostGLSurfaceView;
import host.ShadowHostSoundPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** The game, from the launcher as the manifest starts it. */
public class GameTest extends SdkTestCase {
	/**
	 * Leaderboard id that must be among the local boards as Valentine Mode, and under which
	 * submitted scores are ranked.
	 */
	private static final String BOARD = "a1aecde6-8baa-4ef8-a5d2-687ee08fb0fc";
	private ActivityController<StartActivity> start;
	private ActivityController<FruitNinjiaGL1Activity> game;
	private View view;

	@Before
	public void launch() {
		start = Robolectric.buildActivity(StartActivity.class).setup();
		// setup() takes StartActivity through create, start and resume; the intent it started is
		// taken here and launches the game screen.
		Intent next = shadowOf(start.get()).getNextStartedActivity();
		game = Robolectric.buildActivity(FruitNinjiaGL1Activity.class, next).setup();
		// The first child of layout_main is the game's GL view, and every touch is sent to it.
		view = ((FrameLayout) game.get().findViewById(R.id.layout_main)).getChildAt(0);
	}

	/** Ends the game screen, whose ad timers would go on into the next test. */
	@After
	public void close() {
		// Skipped when a test has already destroyed the screen itself, as exitDialog does.
		if (!game.get().isDestroyed()) {
			game.pause().stop().destroy();
		}
	}

	private void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/**
	 * Sets what nativeTouchUp answers, sends an up at (1,1), and idles the main looper so the work
	 * that answer posts runs before the test checks it.
	 */
	private void touchUp(int answer) {
		ShadowGL1Lib.set("nativeTouchUp", answer);
		touch(MotionEvent.ACTION_UP, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startOpensTheGameScreen() {
		assertTrue(start.get().isFinishing());
		assertTrue(view instanceof DemoGLSurfaceView);
		assertTrue(game.get().findViewById(R.id.layout_adsview).getParent() == game.get().findViewById(R.id.layout_ad));
		boolean found = false;
		for (GameLeaderboard b : LeaderboardCenter.getLocalLeaderboards()) {
			found |= BOARD.equals(b.getLeaderboardId()) && "Valentine Mode".equals(b.getDisplayText());
		}
		assertTrue(found);
		assertEquals("com.dormerex.services.update.app.UpdateService",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void touchesReachTheEngine() {
		// With nativeTouchScroll answering 1, a move after a down reaches the engine as a scroll
		// from the down point and plays cut_up.
		ShadowGL1Lib.set("nativeTouchScroll", 1);
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		assertEquals("down 10.0,20.0", ShadowGL1Lib.touch);
		touch(MotionEvent.ACTION_MOVE, 30, 40);
		assertEquals("scroll 10.0,20.0->30.0,40.0", ShadowGL1Lib.touch);
		assertEquals("[cut_up]", ShadowHostSoundPool.PLAYED.toString());
		// The up's answer becomes History's play-music value: 0x04 stores 4 and plays combo, and 0
		// stores 0.
		touchUp(0x04);
		assertEquals(4, History.getPlayMusic(game.get()));
		assertEquals("[cut_up, combo]", ShadowHostSoundPool.PLAYED.toString());
		touchUp(0);
		assertEquals(0, History.getPlayMusic(game.get()));
	}

	@Test
	public void framesLoadTheEngineAndSaveBestScores() {
		ShadowHostGLSurfaceView gl = Shadow.extract(view);
		gl.frame();
		gl.frame(); // the second frame only moves the renderer's loading state on
		// Two frames load the engine's 33 textures and 51 fruit entries.
		assertEquals(33, ShadowGL1Lib.TEXTURES.size());
		assertEquals(51, ShadowGL1Lib.FRUITS.size());
		// A render answer of 0x10 saves the engine's best classic score, 120 here, in History.
		ShadowGL1Lib.set("nativeGetClassicModeBestScore", 120);
		ShadowGL1Lib.set("nativeRender", 0x10);
		gl.frame();
		assertEquals(120, History.getClassicModeScore(game.get()));
		// With the leader flag at 1, a render answer of 0x30 sets the engine's game mode to 8.
		History.writeLeaderflag(game.get(), 1);
		ShadowGL1Lib.set("nativeRender", 0x30);
		gl.frame();
		assertEquals(8, (int) ShadowGL1Lib.STATE.get("nativeGetGameMode"));
	}

	@Test
	public void leaderboardResultOpensWelcomeAndTheBestReachesTheBoards() throws Exception {
		History.writeClassicModeScore(game.get(), 5000);
		touchUp(0x10);
		Intent next = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(WelcomeActivity.class, next).setup();
		// the device's own sign-in, started by the submit, ends after the Welcome screen set its listener
		idleUntil(() -> !LeaderboardCenter.getLocalRankings(BOARD).isEmpty());
		assertEquals(5000, LeaderboardCenter.getLocalRankings(BOARD).get(0).getScore());
		// Both the local ranking and the user's rank on the Everybody scope hold the stored best
		// of 5000.
		assertEquals(5000, LeaderboardCenter.getUserRank(BOARD, "Everybody").getScore());
	}

	@Test
	public void exitDialog() {
		// With nativeTellPlayerBack answering 1, the back key shows the exit dialog, and its
		// negative button leaves the game running.
		ShadowGL1Lib.set("nativeTellPlayerBack", 1);
		game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Ninja Kaka", shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.get().isFinishing());
		touchUp(0x21);
		// The best score is set before the latest dialog's positive button finishes the screen.
		// Closing saves 90 as the classic score and 1 as the play-music value, read through the
		// application because the activity is gone.
		ShadowGL1Lib.set("nativeGetClassicModeBestScore", 90);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.get().isFinishing());
		game.pause().stop().destroy();
		assertEquals(90, History.getClassicModeScore(RuntimeEnvironment.getApplication()));
		assertEquals(1, History.getPlayMusic(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void proResultOpensTheMarket() {
		// Answer 0x50 opens the market details page of the pro package.
		touchUp(0x50);
		assertEquals("market://details?id=com.melsarix.studio.game.Kaka.pro",
				String.valueOf(shadowOf(game.get()).getNextStartedActivity().getData()));
	}

	@Test
	public void rulesFlagResultsStoreShowleader() throws Exception {
		// Answers 0x30 and 0x40 set the leader flag to 0 and then 1; idleUntil keeps the main
		// looper running until each value is stored.
		touchUp(0x30);
		idleUntil(() -> History.getLeaderflag(game.get()) == 0);
		touchUp(0x40);
		idleUntil(() -> History.getLeaderflag(game.get()) == 1);
	}
}
