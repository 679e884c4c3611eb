/*
 * Shows two tabs of messages, all news at index 0 and the signed-in user's own at index 1, each
 * filled by its own lazily created manager. A tab change reaches setCurrentTab through the tab
 * controller's listener. setCurrentTab records the shown tab in mCurrentIndex and asks the
 * matching load method either to start loading or, if the manager is already busy or done, just to
 * refresh the display. Each manager reports back through its own LoadListListener, which builds
 * the list adapter on success and calls setUpDisplay. setUpDisplay only touches the views when the
 * reporting tab is the one in mCurrentIndex, so the two loads can run at once without overwriting
 * each other.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.TaplerNewsListAdapter;
import com.dormerex.sdk.game.businese.impl.TaplerAllNewsManager;
import com.dormerex.sdk.game.businese.impl.TaplerOwnerNewsManager;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadListView;
import com.dormerex.view.TabController;

import java.util.List;

@SdkExportModules(SdkModule.None)
public class TaplerAllMeActivity extends BaseActivity {
    /**
     * Tab positions as reported by TabController; they also pick which manager, list view and
     * listener a load or display update belongs to.
     */
    private static final int INDEX_ALL_NEWS = 0;
    private static final int INDEX_ME_NEWS = 1;

    private final boolean mSignComplete = false;
    /**
     * Index of the tab on screen; setUpDisplay compares against it to drop updates that come from
     * the other tab.
     */
    private int mCurrentIndex;

    private TabController mTabController;
    private TextView mLoadResult;
    private ProgressBar mLoadingBar;
    private AutoLoadListView mAllNewsListView;
    private AutoLoadListView mMeNewsListView;
    /**
     * Created on the first selection of their tab and then kept, so switching tabs back and forth
     * reuses a running or finished load instead of starting a new one.
     */
    private TaplerAllNewsManager mAllNewsManager;
    private TaplerOwnerNewsManager mMeNewsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("dormerex_tapler_all_me");
        // Must follow setContentView, since the views are looked up in that layout.
        initContentView();

        mCurrentIndex = INDEX_ALL_NEWS;
        // Nothing is loaded directly here; the first load starts only once setCurrentTab runs for
        // this index.
        mTabController.setSelectedIndex(mCurrentIndex);
    }

    /**
     * Wraps the loaded messages in an adapter that also receives the manager, then adds the
     * loading and retry views before the adapter is attached.
     */
    private void initAllNewsListView(List<TaplerMessage> newsList) {
        ImageManager imageManager = ImageManager.getInstance();
        TaplerNewsListAdapter adapter = new TaplerNewsListAdapter(getBaseContext(), imageManager, newsList, mAllNewsManager);

        mAllNewsListView.addLoadingView(findLayoutIdByName("dormerex_loading_view"));
        mAllNewsListView.addRetryView(findLayoutIdByName("dormerex_retry_item"), findViewIdByName("retry_btn"));
        mAllNewsListView.setAdapter(adapter);
    }

    private void initContentView() {
        mTabController = (TabController) findViewByName("all_me_controler");
        mTabController.setTabTextColor(getColor("dormerex_black"), getColor("dormerex_text_gray"));
        mTabController.setDisplaySelectedTextColor(true);
        // Registered before onCreate selects the first tab, so that selection can reach
        // setCurrentTab.
        mTabController.setOnTabChangeListener(mTabChangeListener);

        mAllNewsListView = (AutoLoadListView) findViewByName("all_news_list");
        mMeNewsListView = (AutoLoadListView) findViewByName("me_news_list");

        mLoadingBar = (ProgressBar) findViewByName("loading_bar");
        mLoadResult = (TextView) findViewByName("loading_result");

    }

    private final TabController.OnTabChangeListener mTabChangeListener = new TabController.OnTabChangeListener() {

        @Override
        public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
            setCurrentTab(newIndex);
        }

    };

    /**
     * A null user returns without changing any view. Otherwise one of three cases runs. If the
     * manager is neither loading nor succeeded, which covers a first visit and a failed earlier
     * load, a load starts. A load in progress shows the spinner again, and a finished load shows
     * the list. For example, leaving this tab during loading and returning shows the spinner, and
     * the result appears when onLoadComplete arrives.
     */
    private void loadAllActivitys(TaplerUser taplerUser) {
        if (taplerUser == null)
            return;

        if (mAllNewsManager == null) {
            mAllNewsManager = new TaplerAllNewsManager(getBaseContext(), taplerUser);
        }

        if (!mAllNewsManager.isLoading() && !mAllNewsManager.isSuccess()) {
            mAllNewsManager.setLoadListener(mLoadAllListListener);
            mAllNewsManager.startLoading();
        } else if (mAllNewsManager.isLoading()) {
            setUpDisplay(INDEX_ALL_NEWS, STATE_LOAD_BEGIN);
        } else if (mAllNewsManager.isSuccess()) {
            setUpDisplay(INDEX_ALL_NEWS, STATE_LOAD_SUCCESS);
        }
    }

    /**
     * Same three-way choice as loadAllActivitys, for the own-news tab; here the listener is
     * attached once, when the manager is created, and stays for later retries.
     */
    private void loadMeActivitys(TaplerUser taplerUser) {
        if (taplerUser == null)
            return;

        if (mMeNewsManager == null) {
            mMeNewsManager = new TaplerOwnerNewsManager(getBaseContext(), taplerUser);
            mMeNewsManager.setLoadListener(mLoadMeNewsListener);
        }

        if (!mMeNewsManager.isLoading() && !mMeNewsManager.isSuccess()) {
            mMeNewsManager.startLoading();
        } else if (mMeNewsManager.isLoading()) {
            setUpDisplay(INDEX_ME_NEWS, STATE_LOAD_BEGIN);
        } else if (mMeNewsManager.isSuccess()) {
            setUpDisplay(INDEX_ME_NEWS, STATE_LOAD_SUCCESS);
        }
    }

    /**
     * Success builds the list and shows it, ServerError shows the failure text and NoData the
     * empty text; any other state leaves the display as it was.
     */
    private final LoadListListener<TaplerMessage> mLoadAllListListener = new LoadListListener<TaplerMessage>() {

        @Override
        public void onLoadBegin() {
            setUpDisplay(INDEX_ALL_NEWS, STATE_LOAD_BEGIN);
        }

        @Override
        public void onLoadComplete(List<TaplerMessage> resultList, LoadState loadState) {
            if (LoadState.Success.equals(loadState)) {
                initAllNewsListView(resultList);

                setUpDisplay(INDEX_ALL_NEWS, STATE_LOAD_SUCCESS);
            } else if (LoadState.ServerError.equals(loadState)) {
                setUpDisplay(INDEX_ALL_NEWS, STATE_LOAD_FAIL);
            } else if (LoadState.NoData.equals(loadState)) {
                setUpDisplay(INDEX_ALL_NEWS, STATE_NO_DATA);
            }
        }

        // A cancelled load changes no view, so the spinner from onLoadBegin stays if this tab is
        // shown.
        @Override
        public void onLoadCancel() {

        }

    };

    private final LoadListListener<TaplerMessage> mLoadMeNewsListener = new LoadListListener<TaplerMessage>() {

        @Override
        public void onLoadBegin() {
            setUpDisplay(INDEX_ME_NEWS, STATE_LOAD_BEGIN);
        }

        @Override
        public void onLoadComplete(List<TaplerMessage> resultList, LoadState loadState) {
            if (LoadState.Success.equals(loadState)) {
                ImageManager imageManager = ImageManager.getInstance();
                // Builds the own-news list the same way initAllNewsListView builds the all-news
                // one, but with the own-news manager and list view.
                TaplerNewsListAdapter adapter = new TaplerNewsListAdapter(getBaseContext(), imageManager, resultList,
                        mMeNewsManager);
                mMeNewsListView.addLoadingView(findLayoutIdByName("dormerex_loading_view"));
                mMeNewsListView.addRetryView(findLayoutIdByName("dormerex_retry_item"), findViewIdByName("retry_btn"));
                mMeNewsListView.setAdapter(adapter);

                setUpDisplay(INDEX_ME_NEWS, STATE_LOAD_SUCCESS);
            } else if (LoadState.ServerError.equals(loadState)) {
                setUpDisplay(INDEX_ME_NEWS, STATE_LOAD_FAIL);
            } else if (LoadState.NoData.equals(loadState)) {
                setUpDisplay(INDEX_ME_NEWS, STATE_NO_DATA);
            }
        }

        @Override
        public void onLoadCancel() {

        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, menu, search and home are handed to the shared TaplerActivity instance and its
        // answer is returned as is; any other key gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH
                || keyCode == KeyEvent.KEYCODE_HOME) {
            return TaplerActivity.INSTANCE.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setCurrentTab(int newIndex) {
        // Stored before loading so that any display update from the load is matched against the
        // new tab.
        mCurrentIndex = newIndex;

        // The current user is read on each switch, and a null user makes the load method return;
        // an index other than the two tab constants loads nothing.
        TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
        if (newIndex == INDEX_ALL_NEWS) {
            loadAllActivitys(credentialManager.getCurrentUser());
        } else if (newIndex == INDEX_ME_NEWS) {
            loadMeActivitys(credentialManager.getCurrentUser());
        }
    }

    /**
     * Display states passed to setUpDisplay by the load methods and listeners.
     */
    private static final int STATE_LOAD_BEGIN = 0;
    private static final int STATE_LOAD_SUCCESS = 1;
    private static final int STATE_NO_DATA = 2;
    private static final int STATE_LOAD_FAIL = 3;
    private static final int STATE_NOT_SIGN_IN = 4;

    /**
     * Shows one of the states for tabIndex, but only if that tab is the one on screen. If the
     * own-news load finishes while the all-news tab is shown, nothing changes; when the user
     * returns, loadMeActivitys sees isSuccess and calls this with STATE_LOAD_SUCCESS to show the
     * list.
     */
    private void setUpDisplay(int tabIndex, int state) {
        if (mCurrentIndex == tabIndex) {
            if (state == STATE_LOAD_BEGIN) {
                mLoadingBar.setVisibility(View.VISIBLE);
                mAllNewsListView.setVisibility(View.GONE);
                mMeNewsListView.setVisibility(View.GONE);
                mLoadResult.setVisibility(View.GONE);
            } else if (state == STATE_LOAD_SUCCESS) {
                mLoadingBar.setVisibility(View.GONE);
                if (tabIndex == INDEX_ALL_NEWS) {
                    mAllNewsListView.setVisibility(View.VISIBLE);
                    mMeNewsListView.setVisibility(View.GONE);
                } else if (tabIndex == INDEX_ME_NEWS) {
                    mAllNewsListView.setVisibility(View.GONE);
                    mMeNewsListView.setVisibility(View.VISIBLE);
                }
                mLoadResult.setVisibility(View.GONE);
            } else if (state == STATE_LOAD_FAIL) {
                mLoadingBar.setVisibility(View.GONE);
                mAllNewsListView.setVisibility(View.GONE);
                mMeNewsListView.setVisibility(View.GONE);
                mLoadResult.setText(getText("dormerex_load_fail"));
                mLoadResult.setVisibility(View.VISIBLE);
            } else if (state == STATE_NO_DATA) {
                mLoadingBar.setVisibility(View.GONE);
                if (tabIndex == INDEX_ALL_NEWS) {
                    mAllNewsListView.setVisibility(View.VISIBLE);
                    mMeNewsListView.setVisibility(View.GONE);
                } else {
                    mAllNewsListView.setVisibility(View.GONE);
                    mMeNewsListView.setVisibility(View.VISIBLE);
                }
                mLoadResult.setText(getText("dormerex_no_activity"));
                mLoadResult.setVisibility(View.VISIBLE);
            } else if (state == STATE_NOT_SIGN_IN) {
                mLoadingBar.setVisibility(View.GONE);
                mAllNewsListView.setVisibility(View.GONE);
                mMeNewsListView.setVisibility(View.GONE);
                mLoadResult.setText(getText("dormerex_sign_in_error"));
                mLoadResult.setVisibility(View.VISIBLE);
            }
        }
    }

}
