/*
 * Hosts the three tabs of the main screen inside an activity group. onCreate inflates the tab
 * layout. initTabs then registers one intent per tab with CLEAR_TOP, binds the frame and tab
 * controller views, and selects the given index. The INDEX_ constants match the order of the
 * addTab calls: dashboard 0, hot games 1, the third tab 2.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivityGroup;
import com.dormerex.view.TabController;

@SdkExportModules(SdkModule.None)
public class MainActivityView extends BaseActivityGroup {
    public static final int INDEX_DASHBOARD = 0;
    public static final int INDEX_HOT_GAMES = 1;
    public static final int INDEX_DORMEREX = 2;
    private static final String TAG_MAIN = "Main";
    private static final String TAG_HOT_GAMES = "HotGames";
    private static final String TAG_DORMEREX = "DormeRex";
    private TabController mTabController;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("dormerex_tabs");
    }

    public void initContentList() {
        addTab(TAG_MAIN,
                new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        addTab(TAG_HOT_GAMES,
                new Intent(this, HotGamesActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        addTab(TAG_DORMEREX,
                new Intent(this, DormerexActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Needs the layout set in onCreate, since it looks up the frame and controller by name. Each
     * call runs initContentList again before binding the views.
     */
    public void initTabs(final int index) {
        initContentList();
        final FrameLayout mainFrame = (FrameLayout) findViewByName("main_frame");
        mTabController = (TabController) findViewByName("main_controler");

        setMainFrame(mainFrame);
        setTabController(mTabController);
        // The index is applied last, after the frame and controller it depends on have been set.
        setSelectedIndex(index);
    }
}
