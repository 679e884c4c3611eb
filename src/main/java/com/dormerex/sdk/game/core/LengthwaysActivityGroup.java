/*
 * Activity group that stacks child activities inside one full-screen FrameLayout. launchNew hides
 * the current child's decor view, pushes it on CACHE, starts the new child through the
 * LocalActivityManager, and pushes that activity on ACTIVITY_STACK. The back key pops one level
 * through displayPreWindow while CACHE is non-empty, and otherwise goes to the subclass's
 * event-handling activity. displayBaseWindow unwinds to the first child. Once a base child exists,
 * ACTIVITY_STACK holds one more entry than CACHE, and the frame holds every cached view plus the
 * current one. Subclasses supply the base child and the key-handling activity. Menu actions are
 * also implemented here.
 */
package com.dormerex.sdk.game.core;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivityGroup;
import com.dormerex.sdk.game.EditProfileActivity;
import com.dormerex.sdk.game.MainActivity;

import java.util.Stack;

@SdkExportModules(SdkModule.None)
public abstract class LengthwaysActivityGroup extends BaseActivityGroup
		implements MenuActivities {

	public static final String HELP_URL = "http://help.sdk.example/help/";

	/**
	 * Activities in launch order; the top entry belongs to mCurrentView.
	 */
	private final Stack<Activity> ACTIVITY_STACK = new Stack<Activity>();
	/**
	 * Hidden decor views of the levels beneath the current one, in launch order.
	 */
	private final Stack<View> CACHE = new Stack<View>();

	private LocalActivityManager mActivityManager;

	private FrameLayout mMainFrame;
	private View mCurrentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears stale views before init launches the base child.
		CACHE.removeAllElements();
		init();
	}

	private void init() {
		FrameLayout mainFrame = generateFrameLayout();
		setContentView(mainFrame);
		mMainFrame = mainFrame;
		mActivityManager = getLocalActivityManager();
		// Runs last, after mMainFrame and mActivityManager are set, because launching uses both.
		launchBaseActivity();
	}

	private FrameLayout generateFrameLayout() {
		FrameLayout mainFrame = new FrameLayout(this);
		mainFrame.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return mainFrame;
	}

	protected abstract void launchBaseActivity();

	protected void clearActivitys() {
		for (Activity activity : ACTIVITY_STACK) {
			activity.finish();
		}
		getLocalActivityManager().removeAllActivities();

	}

	public void launchNew(Intent intent, final String id) {
		// On the first launch mCurrentView is null, so nothing is cached and the new view becomes
		// the base.
		if (mCurrentView != null) {
			CACHE.push(mCurrentView);
			mCurrentView.setVisibility(View.INVISIBLE);
			mCurrentView.setClickable(false);
			mCurrentView.setFocusable(false);
			mMainFrame.postInvalidate();
		}

		addViewToCurrentWindow(intent, id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Activity handleActivity = getEventHandleActivity();
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An empty CACHE means only the base level is shown, so back goes to the handling
			// activity or the group itself.
			if (CACHE.isEmpty()) {
				if (handleActivity != null) {
					result = handleActivity.onKeyDown(keyCode, event);
				} else {
					result = super.onKeyDown(keyCode, event);
				}

			} else {
				displayPreWindow();
				result = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key is always consumed and does nothing.
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			result = super.onKeyDown(keyCode, event);
		} else {
			if (handleActivity != null) {
				result = handleActivity.onKeyDown(keyCode, event);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	protected abstract Activity getEventHandleActivity();

	protected void addViewToCurrentWindow(Intent intent, final String tag) {
		LocalActivityManager manager = mActivityManager;
		// With CLEAR_TOP, LocalActivityManager destroys and recreates any existing child with the
		// same id instead of reusing it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Window window = manager.startActivity(tag, intent);
		ACTIVITY_STACK.push((Activity) window.getContext());
		mCurrentView = window.getDecorView();
		mCurrentView.setTag(tag);
		mMainFrame.addView(mCurrentView);
		mCurrentView.bringToFront();
		mCurrentView.requestFocus();
	}

	private void displayPreWindow() {
		// The last frame child is the current view, because each added view is appended and
		// brought to front.
		View currentView = mMainFrame.getChildAt(mMainFrame.getChildCount() - 1);
		mMainFrame.removeView(currentView);
		View view = CACHE.pop();
		mCurrentView = view;

		// Popped alongside CACHE to keep the stacks one level apart.
		ACTIVITY_STACK.pop();
		view.setVisibility(View.VISIBLE);
		view.setClickable(true);
		view.setFocusable(true);
		view.bringToFront();
		view.requestFocus();
	}

	public Activity getTopActivity() {
		// Throws ArrayIndexOutOfBoundsException when the stack is empty.
		return ACTIVITY_STACK.get(ACTIVITY_STACK.size() - 1);
	}

	public void displayBaseWindow() {
		int size = ACTIVITY_STACK.size();
		// Pops all but the first activity. For example, with 3 levels the stack goes from 3
		// entries to 1.
		for (int i = size - 1; i > 0; i--) {
			ACTIVITY_STACK.pop();
		}
		int childCount = mMainFrame.getChildCount();
		if (childCount > 1) {
			View currentView = mMainFrame.getChildAt(childCount - 1);
			mMainFrame.removeView(currentView);
			size = CACHE.size();
			// Removes all cached views except the bottom one. With 3 levels, CACHE holds 2 views,
			// one is removed here, and the base is restored below.
			for (int i = size - 1; i > 0; i--) {
				View view = CACHE.pop();
				mMainFrame.removeView(view);
			}

			if (!CACHE.isEmpty()) {
				View view = CACHE.pop();
				mCurrentView = view;
				view.setVisibility(View.VISIBLE);
				view.setClickable(true);
				view.setFocusable(true);
				view.bringToFront();
				view.requestFocus();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public boolean isCacheEmpty() {
		return CACHE.isEmpty();
	}

	@Override
	public void doMenuHome() {
		// Acts only while MainActivity.INSTANCE is set.
		if (MainActivity.INSTANCE != null) {
			MainActivity.INSTANCE.setSelectedIndex(0);
		}
	}

	@Override
	public void doMenuBacktoGame() {
		if (MainActivity.INSTANCE != null) {
			MainActivity.INSTANCE.finish();
		}
	}

	@Override
	public void doMenuEditProfile() {
		Intent intent = new Intent(this, EditProfileActivity.class);
		startActivity(intent);
	}

	@Override
	public void doMenuHelp() {
		// Opens the help page in whatever app handles ACTION_VIEW for HELP_URL.
		Intent helpIntent = new Intent(Intent.ACTION_VIEW);
		Uri helpUri = Uri.parse(HELP_URL);

		helpIntent.setData(helpUri);
		startActivity(helpIntent);
	}
}
