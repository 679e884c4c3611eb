/*
 * Hosts two tabs, the news list and more games, inside one activity group and shows the news list
 * first.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivityGroup;
import com.dormerex.view.TabController;

/**
 * @description News module activity group
 */
@SdkExportModules(SdkModule.News)
public class NewsTabsActivity extends BaseActivityGroup {

	private final String TAG_NEWS_LIST = "NewsList";
	private final String TAG_MORE_GAMES = "MoreGames";

	/**
	 * These indexes match the order of the addTab calls below, so they must change together if
	 * tabs are reordered or added.
	 */
	protected final int TAB_INDEX_NEWS_LIST = 0;
	protected final int TAB_INDEX_MORE_GAMES = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_news_tabs");
		initContentView();
	}

	private void initContentView() {
		TabController tabController = (TabController) findViewByName("tab_controller");
		FrameLayout mainFrame = (FrameLayout) findViewByName("main_frame");
		// The tab controller and main frame are handed to the base class before any tab is added.
		setTabController(tabController);
		setMainFrame(mainFrame);

		addTab(TAG_NEWS_LIST, new Intent(this, NewsListActivity.class));
		addTab(TAG_MORE_GAMES, new Intent(this, MoreGamesActivity.class));

		setSelectedIndex(TAB_INDEX_NEWS_LIST);
	}

}
