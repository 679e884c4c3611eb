package com.dormerex.sdk.core;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.dormerex.view.TabController;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Base of the SDK's tab hosts: each tab is an activity started through the LocalActivityManager,
 * whose window is shown in the main frame. Groups nest, so every instance keeps its own tabs.
 */
public class BaseActivityGroup extends ActivityGroup implements ResourceFinder {

	/**
	 * Tab tag to the intent that starts the tab, in the order the tabs were added.
	 */
	protected final LinkedHashMap<String, Intent> INTENT_CONTENT = new LinkedHashMap<String, Intent>();

	private FrameLayout mMainFrame;
	private TabController mTabController;
	private int mCurrentTabIndex;

	@Override
	public Context getContext() {
		return this;
	}

	public void setContentView(String layoutName) {
		setContentView(findLayoutIdByName(layoutName));
	}

	public View findViewByName(String name) {
		return findViewById(findViewIdByName(name));
	}

	public boolean checkNetwork(Context context) {
		return BaseActivity.checkNetwork(context);
	}

	public void addTab(String tag, Intent intent) {
		INTENT_CONTENT.put(tag, intent);
	}

	public void clearIntent() {
		INTENT_CONTENT.clear();
	}

	public void setMainFrame(FrameLayout mainFrame) {
		mMainFrame = mainFrame;
	}

	public void setTabController(TabController tabController) {
		mTabController = tabController;
		tabController.setOnTabChangeListener(new TabController.OnTabChangeListener() {
			@Override
			public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
				setCurrentTab(newIndex);
			}
		});
	}

	public void setSelectedIndex(int index) {
		mTabController.setSelectedIndex(index);
	}

	public int getCurrentTabIndex() {
		return mCurrentTabIndex;
	}

	/**
	 * Starts (or brings back) the tab's activity and shows its window alone in the main frame.
	 */
	public void setCurrentTab(int index) {
		String tag = new ArrayList<String>(INTENT_CONTENT.keySet()).get(index);
		Window window = getLocalActivityManager().startActivity(tag, INTENT_CONTENT.get(tag));
		mCurrentTabIndex = index;
		View decorView = window.getDecorView();
		mMainFrame.removeAllViews();
		mMainFrame.addView(decorView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
