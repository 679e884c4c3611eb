/*
 * Shows two tabbed lists, the players the current Tapler user follows and that user's followers,
 * each loaded by its own manager the first time its tab is selected. onCreate wires both lists and
 * the tab controller, and every tab change goes through setCurrentTab. That method either starts a
 * fresh manager, whose FriendListListener reports back, or redraws from the state of the manager
 * it already has. showState derives the loading bar, the visible list and the result text from one
 * LoadState, with null standing for loading.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.TaplerFriendListAdapter;
import com.dormerex.sdk.game.businese.impl.FollowersManager;
import com.dormerex.sdk.game.businese.impl.FollowsManager;
import com.dormerex.sdk.game.businese.impl.TaplerFriendsManager;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadListView;
import com.dormerex.view.TabController;

import java.util.List;

/**
 * Tapler tab with the players the user follows and the user's followers. A row opens the
 * player's profile on top of DormerexActivity.
 */
@SdkExportModules(SdkModule.None)
public class TaplerFollowFollowerActivity extends BaseActivity {
	/**
	 * Tab indexes follow the controller's children: follow, follower.
	 */
	private static final int INDEX_FOLLOW = 0;
	/**
	 * Both arrays are indexed by tab: LIST_NAMES[i] is the view name of tab i's list, and
	 * NO_DATA_TEXTS[i] is the string shown when tab i's load ends with NoData.
	 */
	private static final String[] LIST_NAMES = { "follow_list", "follower_list" };
	private static final String[] NO_DATA_TEXTS = { "dormerex_no_follow", "dormerex_no_follower" };

	/**
	 * One slot per tab, filled by setCurrentTab. A slot stays null until its tab is first
	 * selected, and it is replaced when the earlier load is neither running nor successful.
	 */
	private final TaplerFriendsManager[] mManagers = new TaplerFriendsManager[2];
	private final AutoLoadListView[] mListViews = new AutoLoadListView[2];
	/**
	 * The tab on screen. Each listener compares its own index with this, so a load that finishes
	 * for the other tab does not redraw the screen.
	 */
	private int mCurrentIndex;
	private View mLoadingBar;
	private TextView mLoadResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_tapler_follow_follower");
		mLoadingBar = findViewByName("loading_bar");
		mLoadResult = (TextView) findViewByName("load_result");
		for (int i = 0; i < mListViews.length; i++) {
			mListViews[i] = (AutoLoadListView) findViewByName(LIST_NAMES[i]);
			// Both lists share one click listener, because only the clicked row's item decides
			// what opens.
			mListViews[i].setOnItemClickListener(mItemClickListener);
		}
		TabController tabController = (TabController) findViewByName("follow_follower_controler");
		tabController.setOnTabChangeListener(new TabController.OnTabChangeListener() {
			@Override
			public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
				setCurrentTab(newIndex);
			}
		});
		tabController.setSelectedIndex(INDEX_FOLLOW);
	}

	/**
	 * Loads a tab's list the first time it is shown (and again after a failure).
	 */
	@Override
	public void setCurrentTab(int index) {
		mCurrentIndex = index;
		TaplerFriendsManager manager = mManagers[index];
		// A new manager is built when none exists yet, or when the old one is idle without
		// success. A loading or successful manager is kept. Example: after a ServerError on the
		// follower tab, leaving and returning builds a new FollowersManager and loads again, while
		// after Success the tab only redraws.
		if (manager == null || (!manager.isLoading() && !manager.isSuccess())) {
			TaplerUser user = TaplerCredentialManager.getInstance().getCurrentUser();
			// The current user is read each time a manager is built, so a new load uses whoever is
			// signed in at that moment.
			manager = index == INDEX_FOLLOW ? new FollowsManager(this, user) : new FollowersManager(this, user);
			// The listener keeps the tab index and this manager, so its callbacks fill the right
			// list even after the user has switched tabs.
			manager.setLoadListener(new FriendListListener(index, manager));
			mManagers[index] = manager;
			manager.startLoading();
		} else {
			// For a kept manager, still loading maps to null (the loading bar) and anything else
			// to Success, which shows this tab's list.
			showState(manager.isLoading() ? null : LoadState.Success);
		}
	}

	/**
	 * A null state means loading.
	 */
	private void showState(LoadState state) {
		// The loading bar appears only for null. Every list is hidden except the current tab's,
		// and that one only on Success.
		mLoadingBar.setVisibility(state == null ? View.VISIBLE : View.GONE);
		for (int i = 0; i < mListViews.length; i++) {
			mListViews[i].setVisibility(i == mCurrentIndex && state == LoadState.Success ? View.VISIBLE : View.GONE);
		}
		if (state == LoadState.NoData || state == LoadState.ServerError) {
			// NoData picks the tab's own empty text, for example index 1 gives
			// "dormerex_no_follower". ServerError uses the shared failure text, and any other
			// state hides the text.
			mLoadResult.setText(getText(state == LoadState.NoData ? NO_DATA_TEXTS[mCurrentIndex] : "dormerex_load_fail"));
			mLoadResult.setVisibility(View.VISIBLE);
		} else {
			mLoadResult.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives one manager's load callbacks and applies them to that manager's tab.
	 */
	private class FriendListListener implements LoadListListener<TaplerFriend> {
		private final int mIndex;
		private final TaplerFriendsManager mManager;

		FriendListListener(int index, TaplerFriendsManager manager) {
			mIndex = index;
			mManager = manager;
		}

		@Override
		public void onLoadBegin() {
			// The loading bar is shown only if this listener's tab is the one on screen.
			if (mIndex == mCurrentIndex) {
				showState(null);
			}
		}

		@Override
		public void onLoadComplete(List<TaplerFriend> resultList, LoadState loadState) {
			// On success, the loading footer and retry row are added before the adapter is set,
			// and the adapter also receives the manager.
			if (LoadState.Success.equals(loadState)) {
				AutoLoadListView listView = mListViews[mIndex];
				listView.addLoadingView(findLayoutIdByName("dormerex_loading_view"));
				listView.addRetryView(findLayoutIdByName("dormerex_retry_item"), findViewIdByName("retry_btn"));
				listView.setAdapter(new TaplerFriendListAdapter(getBaseContext(), ImageManager.getInstance(),
						resultList, mManager));
			}
			// A list that arrives for the hidden tab is shown when that tab is selected again.
			if (mIndex == mCurrentIndex) {
				showState(loadState);
			}
		}

		/**
		 * Cancelling leaves the screen as it is.
		 */
		@Override
		public void onLoadCancel() {
		}
	}

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			// A row whose item is not a TaplerFriend does nothing.
			if (item instanceof TaplerFriend) {
				TaplerFriend friend = (TaplerFriend) item;
				Intent intent = new Intent(TaplerFollowFollowerActivity.this, FriendProfileActivity.class);
				// The profile screen gets the friend's nickname as a Tapler URI in its data, and
				// the user id in the "taplerFriend" extra.
				intent.setData(TaplerMessageParser.formatTaplerUri(friend.getNickName().toString()));
				intent.putExtra("taplerFriend", friend.getUserId());
				DormerexActivity.INSTANCE.launchNew(intent, "FriendProfile");
			}
		}
	};

	/**
	 * Keys go to the Tapler tab host, as in its other tabs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return getParent().onKeyDown(keyCode, event);
	}
}
