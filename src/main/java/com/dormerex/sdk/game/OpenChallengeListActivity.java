/*
 * Lists open challenges loaded through the shared ChallengeCenter and lets the user re-sort them
 * or open one. onCreate binds the list and result label and starts a load ordered by creation
 * time. A long press on the list offers a sort menu whose choice clears ChallengeManager's cache
 * and reloads. The load listener drives a progress dialog and either installs a new adapter or
 * shows a failure or no-data message in place of the list. A tapped row opens
 * ChallengeDetailActivity for a result, and a delete result removes that challenge from the
 * current adapter.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.game.ChallengeCenter;
import com.dormerex.managers.game.ChallengeManager;
import com.dormerex.model.Challenge;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.OpenChallengeListAdapter;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.util.ImageManager;
import com.dormerex.util.Log;
import com.dormerex.view.AutoLoadListView;

import java.util.List;

@SdkExportModules(SdkModule.Challenge)
public class OpenChallengeListActivity extends BaseActivity {

	private AutoLoadListView mChallengeListView;
	private ProgressDialog mProgressDialog;
	private TextView mLoadResult;
	private OpenChallengeListAdapter mOpenChallengeListAdapter;

	/**
	 * Current sort key, sent to loadAllChallenges and passed to each new adapter; one of
	 * "createTime", "stake" or "ranking".
	 */
	private String mChallengeSortOrder = "createTime";

	/**
	 * Matched in onActivityResult to recognise the return from the detail screen.
	 */
	private final static int REQUEST_CODE_REFRESH_CHALLENGE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_open_challenge_list");

		initContentView();

		startLoadChallenge(mChallengeSortOrder);
	}

	@Override
	protected void onDestroy() {
		// Clears the listener on the shared ChallengeCenter so that later load callbacks no longer
		// reach this destroyed activity.
		ChallengeCenter.getInstance().setLoadChallengeListener(null);
		super.onDestroy();
	}

	private void initContentView() {
		mChallengeListView = (AutoLoadListView) findViewByName("challenge_list");
		mChallengeListView.setOnItemClickListener(mItemClickListener);
		// The context menu opens on a long press on the list and offers the three sort orders.
		mChallengeListView
				.setOnCreateContextMenuListener(mContextMenuListener);

		mLoadResult = (TextView) findViewByName("load_result");
	}

	// SORT MENU
	private final int MENU_ID_SORT_BY_STAKE = 0;
	private final int MENU_ID_SORT_BY_RANKING = 1;
	private final int MENU_ID_SORT_BY_TIME = 2;
	private final View.OnCreateContextMenuListener mContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle(getText("dormerex_sort"));
			menu.add(0, MENU_ID_SORT_BY_STAKE, 0,
					getText("dormerex_sort_by_stake"));
			menu.add(0, MENU_ID_SORT_BY_RANKING, 0,
					getText("dormerex_sort_by_ranking"));
			menu.add(0, MENU_ID_SORT_BY_TIME, 0,
					getText("dormerex_sort_by_time"));
		}
	};

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(OpenChallengeListActivity.this,
					ChallengeDetailActivity.class);
			// Before the first successful load there is no adapter, no item and no detail.
			if (mOpenChallengeListAdapter != null) {
				Challenge challenge = (Challenge) mOpenChallengeListAdapter
						.getItem(position);
				// The challenge is stored on the activity, not on the intent; onActivityResult
				// reads the same "challenge" key back with getExtra to find the row to remove.
				OpenChallengeListActivity.this.putExtra("challenge", challenge);
				startActivityForResult(intent, REQUEST_CODE_REFRESH_CHALLENGE);
			}
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Example: choosing sort by stake (id 0) sets "stake"; an unmatched id keeps the current
		// order but still clears the cache and reloads.
		if (item.getItemId() == MENU_ID_SORT_BY_RANKING) {
			mChallengeSortOrder = "ranking";
		} else if (item.getItemId() == MENU_ID_SORT_BY_STAKE) {
			mChallengeSortOrder = "stake";
		} else if (item.getItemId() == MENU_ID_SORT_BY_TIME) {
			mChallengeSortOrder = "createTime";
		}
		ChallengeManager manager = ChallengeManager.getInstance();
		manager.clearCache();
		startLoadChallenge(mChallengeSortOrder);
		return super.onContextItemSelected(item);
	}

	private void startLoadChallenge(String sortOrder) {
		ChallengeCenter challengeCenter = ChallengeCenter.getInstance();
		challengeCenter.setLoadChallengeListener(mLoadChallengeListener);
		challengeCenter.loadAllChallenges(sortOrder);
	}

	private final LoadListListener<Challenge> mLoadChallengeListener = new LoadListListener<Challenge>() {

		@Override
		public void onLoadCancel() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onLoadBegin() {
			// A new dialog is created for each load; onLoadComplete and onLoadCancel dismiss
			// whichever one is current.
			mProgressDialog = new ProgressDialog(OpenChallengeListActivity.this);
			mProgressDialog.setMessage(getText("dormerex_loading"));
			mProgressDialog.show();
			mLoadResult.setVisibility(View.GONE);
		}

		@Override
		public void onLoadComplete(List<Challenge> resultList,
				LoadState loadState) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (LoadState.Success.equals(loadState)) {
				// On success a new adapter built with the current sort order replaces the previous
				// one, and the loading and retry footer views are attached before setAdapter.
				mOpenChallengeListAdapter = new OpenChallengeListAdapter(
						OpenChallengeListActivity.this, mChallengeSortOrder,
						ImageManager.getInstance(), resultList);

				mChallengeListView
						.addLoadingView(findLayoutIdByName("dormerex_loading_view"));
				mChallengeListView
						.addRetryView(findLayoutIdByName("dormerex_retry_item"),
								findViewIdByName("retry_btn"));
				mChallengeListView.setAdapter(mOpenChallengeListAdapter);

				mChallengeListView.setVisibility(View.VISIBLE);
				mLoadResult.setVisibility(View.GONE);
			} else if (LoadState.ServerError.equals(loadState)) {
				mLoadResult.setText(getText("dormerex_load_fail"));
				mLoadResult.setVisibility(View.VISIBLE);
				mChallengeListView.setVisibility(View.GONE);
			} else if (LoadState.NoData.equals(loadState)) {
				mLoadResult.setText(getText("dormerex_no_data"));
				mLoadResult.setVisibility(View.VISIBLE);
				mChallengeListView.setVisibility(View.GONE);
			}
		}
	};

	private final String TAG = OpenChallengeListActivity.class.getSimpleName();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the detail screen is handled, and only when it carries
		// data; super runs in every case.
		if (requestCode == REQUEST_CODE_REFRESH_CHALLENGE
				&& resultCode == RESULT_OK) {
			Log.i(TAG, "refresh challenge list...");
			if (data != null) {
				// A missing operation extra reads as 0; only OPERATION_DELETE changes the list.
				int operateType = data.getIntExtra(GameIntent.EXTRA_CHALLENGE_OPERATION, 0);
				Challenge challenge = (Challenge) getExtra("challenge");
				// 16: the challenge was joined, so it no longer belongs in the open list
				if (operateType == GameIntent.OPERATION_DELETE) {
					updateChallengeList(challenge, mOpenChallengeListAdapter);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateChallengeList(Challenge challenge,
			OpenChallengeListAdapter adapter) {
		// Does nothing when no challenge was stored or when no load has succeeded yet, because
		// there is then no adapter.
		if (challenge != null && adapter != null) {
			adapter.remove(challenge);
		}
	}
}
