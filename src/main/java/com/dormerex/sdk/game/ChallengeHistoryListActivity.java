/*
 * Shows the current user's challenge history. onCreate builds the layout and asks the
 * ChallengeCenter singleton to load the history, with this activity's listener receiving the
 * results. A progress dialog covers the load from begin until complete or cancel. onDestroy clears
 * the listener and dismisses any dialog still showing.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.game.ChallengeCenter;
import com.dormerex.model.Challenge;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.ChallengeHistoryListAdapter;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadListView;

import java.util.List;

/**
 * <p>
 * ChallengeHistory activity for use Tapler challenge history module.<br>
 * This class show current user's challenge history list.
 * </p>
 * 
 */
@SdkExportModules(SdkModule.Challenge)
public class ChallengeHistoryListActivity extends BaseActivity {

	private AutoLoadListView mChallengeHistoryList;
	private TextView mLoadResult;

	/**
	 * Created anew by each onLoadBegin and dismissed on complete, on cancel or in onDestroy.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_history_list");

		initContentView();

		// The load starts after initContentView because the callbacks change the list and result
		// views.
		startLoadHistory();
	}

	@Override
	protected void onDestroy() {
		// Clearing the listener stops the singleton from delivering results to a destroyed
		// activity.
		ChallengeCenter.getInstance().setLoadHistoryListener(null);
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initContentView() {
		mChallengeHistoryList = (AutoLoadListView) findViewByName("history_list");
		mLoadResult = (TextView) findViewByName("load_result");
	}

    /**
     * To request history list data from server.
     */
	private void startLoadHistory() {
		ChallengeCenter challengeCenter = ChallengeCenter.getInstance();
		// Set listener.
		challengeCenter.setLoadHistoryListener(mLoadHistoryListener);
		// Start load.
		challengeCenter.loadUserChallengeHistory();
	}

	/**
	 * Success fills the list and hides the message. NoData and ServerError hide the list and show
	 * a message. Any other state leaves both views as they were.
	 */
	private final LoadListListener<Challenge> mLoadHistoryListener = new LoadListListener<Challenge>() {

		@Override
		public void onLoadComplete(List<Challenge> resultList, LoadState loadState) {
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (LoadState.Success == loadState) {
				ChallengeHistoryListAdapter historyListAdapter = new ChallengeHistoryListAdapter(ChallengeHistoryListActivity.this, ImageManager.getInstance(),
						resultList);
				// The loading and retry views are attached before setAdapter, with the retry view
				// bound to its button id.
				mChallengeHistoryList.addLoadingView(findLayoutIdByName("dormerex_loading_view"));
				mChallengeHistoryList.addRetryView(findLayoutIdByName("dormerex_retry_item"), findViewIdByName("retry_btn"));
				mChallengeHistoryList.setAdapter(historyListAdapter);
				mChallengeHistoryList.setVisibility(View.VISIBLE);
				mLoadResult.setVisibility(View.GONE);
			} else if (LoadState.NoData == loadState) {
				mChallengeHistoryList.setVisibility(View.GONE);
				mLoadResult.setText(getText("dormerex_no_data"));
				mLoadResult.setVisibility(View.VISIBLE);
			} else if (LoadState.ServerError == loadState) {
				mChallengeHistoryList.setVisibility(View.GONE);
				mLoadResult.setText(getText("dormerex_load_fail"));
				mLoadResult.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onLoadCancel() {
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onLoadBegin() {
			// A new dialog replaces any earlier one in the field.
			mProgressDialog = new ProgressDialog(ChallengeHistoryListActivity.this);
			mProgressDialog.setMessage(getText("dormerex_loading"));
			mProgressDialog.show();
		}
	};
}
