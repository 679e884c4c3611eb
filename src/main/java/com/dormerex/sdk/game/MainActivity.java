package com.dormerex.sdk.game;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dormerex.managers.ConfigManager;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;

/**
 * Tab host of the SDK. It publishes its latest instance in a static field.
 */
@SdkExportModules(SdkModule.None)
public class MainActivity extends MainActivityView {

    public static MainActivity INSTANCE;
    private final String TAG = MainActivity.class.getSimpleName();
    private boolean mNeedReload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance overwrites INSTANCE. onDestroy clears it.
        INSTANCE = this;
    }

    @Override
    protected void onDestroy() {
        if (INSTANCE == this) {
            INSTANCE = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home clears the first-launch flag and flags a reload, so onPause tears down
        // DormerexActivity.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            final ConfigManager configManager = new ConfigManager(this);
            if (configManager.isFirstLaunch()) {
                configManager.setFirstLaunch(false);
            }
            mNeedReload = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back finishes the whole tab host and consumes the key.
            finish();
            mNeedReload = true;
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;  // swallow the search key
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // mNeedReload starts as true, so the first pause already finishes DormerexActivity and
        // nulls its static reference.
        if (mNeedReload) {
            if (DormerexActivity.INSTANCE != null) {
                DormerexActivity.INSTANCE.clearActivitys();
                DormerexActivity.INSTANCE.finish();
            }
            DormerexActivity.INSTANCE = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        // A resume after a reload flag (start, Back, Home) rebuilds the tabs: stored intents are
        // cleared, embedded activities are removed, and the tabs are re-created at the current index.
        if (mNeedReload) {
            mNeedReload = false;
            // Prepare activity datas
            Log.d(TAG, "Clear intent...");
            clearIntent();
            getLocalActivityManager().removeAllActivities();
            initTabs(getCurrentTabIndex());
            Log.d(TAG, "Init tabs,current index = " + getCurrentTabIndex());
            Log.d(TAG, "Intent length = " + INTENT_CONTENT.size());
        }
        super.onResume();
    }
}
