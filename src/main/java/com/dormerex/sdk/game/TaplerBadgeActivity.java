/*
 * Shows the badges granted to the signed-in user in a grid. onCreate registers a listener on the
 * shared TaplerBadgeManager and calls checkBadges. The listener's begin and complete callbacks
 * drive setupDisplay through the loading, badges, empty, error and not-signed-in states. On
 * completion, the manager turns the current user's granted badges into TaplerBadge objects, which
 * are bound to the grid; tapping one opens TaplerBadgeDetailActivity with that badge's id.
 * onDestroy detaches the listener from the manager, a singleton that outlives this screen.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.managers.TaplerBadgeManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerUserBadge;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.BadgeAdapter;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.util.ImageManager;

import java.util.List;

@SdkExportModules(SdkModule.None)
public class TaplerBadgeActivity extends BaseActivity {

    private GridView mBadgeGridView;
    private ProgressBar mLoadingBar;
    private TextView mLoadResult;

    /**
     * Display states handled by setupDisplay; each one sets all three views so no earlier state
     * shows through.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_LOAD_SUSSESS = 1;
    private static final int STATE_NO_DATA = 2;
    private static final int STATE_LOAD_ERROR = 3;
    private static final int STATE_NOT_SIGN_IN = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("dormerex_tapler_auto_list");

        initContentView();

        TaplerBadgeManager taplerBadgeManager = TaplerBadgeManager.getInstance();
        // The listener is set before checkBadges so that every callback the check produces reaches
        // this screen.
        taplerBadgeManager.setDownloadListener(mDownloadBadgeListener);
        taplerBadgeManager.checkBadges();
    }

    /**
     * Reads the tapped item from the grid's adapter, which holds TaplerBadge objects, and passes
     * only its id; the detail screen looks the badge up again by that id. A null item opens
     * nothing.
     */
    private AdapterView.OnItemClickListener mBadgeOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter ba = parent.getAdapter();
            TaplerBadge userBadge = (TaplerBadge) ba.getItem(position);
            if (userBadge != null) {
                Intent intent = new Intent();
                intent.setClass(TaplerBadgeActivity.this, TaplerBadgeDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(TaplerBadgeDetailActivity.EXTRA_BADGE, userBadge.getId());
                startActivity(intent);
            }
        }
    };

    private void initBadgeGridView(List<TaplerBadge> badgeList) {
        // Builds a new adapter from the given list each time, even an empty one, and sets the
        // click listener along with it.
        ImageManager mImageManager = ImageManager.init(this);
        BadgeAdapter mBadgeAdapter = new BadgeAdapter(this, mImageManager, badgeList);
        mBadgeGridView.setAdapter(mBadgeAdapter);
        mBadgeGridView.setOnItemClickListener(mBadgeOnItemClickListener);
    }

    private TaplerBadgeManager.DownloadBadgeListener mDownloadBadgeListener = new TaplerBadgeManager.DownloadBadgeListener() {

        @Override
        public void onDownloadBegin() {
            setupDisplay(STATE_LOADING);
            Toast.makeText(getBaseContext(), getText("dormerex_loading_badges"), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onDownloadCancel() {
        }

        @Override
        public void onDownloading(TaplerBadge taplerBadge, int current, int count) {
        }

        // The grid is built from the current user's granted badges, looked up through the manager,
        // and not from allBadgeList.
        @Override
        public void onDownloadComplete(List<TaplerBadge> allBadgeList, boolean success) {

            TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
            TaplerBadgeManager taplerBadgeManager = TaplerBadgeManager.getInstance();

            if (success) {
                if (credentialManager.isSigninSuccess()) {
                    List<TaplerUserBadge> userBadgeList = credentialManager.getCurrentUser().getGrantedBadges();
                    List<TaplerBadge> badgeList = taplerBadgeManager.queryBadgeFromUser(userBadgeList);

                    // The grid is filled before the state is chosen, so an empty list still
                    // replaces any previous adapter while the empty text is shown.
                    initBadgeGridView(badgeList);

                    if (badgeList.isEmpty()) {
                        setupDisplay(STATE_NO_DATA);
                    } else {
                        setupDisplay(STATE_LOAD_SUSSESS);
                    }
                } else {
                    setupDisplay(STATE_NOT_SIGN_IN);
                }
            } else {
                // On failure with a signed-in user, the error shows whether or not a badge list
                // came back.
                if (credentialManager.isSigninSuccess()) {
                    setupDisplay(STATE_LOAD_ERROR);
                } else {
                    setupDisplay(STATE_NOT_SIGN_IN);
                }
            }

        }

    };

    private void initContentView() {
        mBadgeGridView = (GridView) findViewByName("badge_gridview");
        mLoadingBar = (ProgressBar) findViewByName("loading_bar");
        mLoadResult = (TextView) findViewByName("load_result");

        // Visible at first, though onDownloadBegin hides it behind the spinner.
        mBadgeGridView.setVisibility(View.VISIBLE);
    }

    /**
     * A state not listed here leaves every view unchanged.
     */
    private void setupDisplay(int state) {
        if (state == STATE_LOADING) {
            mLoadResult.setVisibility(View.GONE);
            mBadgeGridView.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.VISIBLE);
        } else if (state == STATE_LOAD_SUSSESS) {
            mLoadResult.setVisibility(View.GONE);
            mBadgeGridView.setVisibility(View.VISIBLE);
            mLoadingBar.setVisibility(View.GONE);
        } else if (state == STATE_LOAD_ERROR) {
            mLoadResult.setText(getText("dormerex_load_fail"));
            mLoadResult.setVisibility(View.VISIBLE);
            mBadgeGridView.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.GONE);
        } else if (state == STATE_NO_DATA) {
            // LinkMovementMethod makes any links in the parsed message respond to taps; without it
            // they would show but not react.
            mLoadResult.setMovementMethod(LinkMovementMethod.getInstance());
            mLoadResult.setText(TaplerMessageParser.parseMessage(getString("dormerex_win_first_badge")));
            mLoadResult.setVisibility(View.VISIBLE);
            mBadgeGridView.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.GONE);
        } else if (state == STATE_NOT_SIGN_IN) {
            mLoadResult.setText(getText("dormerex_sign_in_error"));
            mLoadResult.setVisibility(View.VISIBLE);
            mBadgeGridView.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same key forwarding as TaplerAllMeActivity: back, menu, search and home go to the shared
        // TaplerActivity, and other keys go to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH
                || keyCode == KeyEvent.KEYCODE_HOME) {
            return TaplerActivity.INSTANCE.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the singleton manager no longer calls into this
        // finished activity's views.
        TaplerBadgeManager.getInstance().setDownloadListener(null);
        super.onDestroy();
    }
}
