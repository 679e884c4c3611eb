/*
 * Shows a list of remote apps loaded over the network and opens a tapped entry's market URL
 * through UrlSpanHandleService. onCreate inflates the layout by name, wires the list's click
 * listener, then starts loading. The load runs only when the network check passes.
 * MoreGamesManager reports back through mLoadMoreGamesListener. It shows a progress dialog when
 * loading begins. On completion it either builds the adapter and attaches the retry and loading
 * rows, or hides the list and shows a no-data or failure message in mLoadResult.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.MoreGamesListAdapter;
import com.dormerex.sdk.game.businese.impl.MoreGamesManager;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadListView;

import java.util.List;

@SdkExportModules(SdkModule.News)
public class MoreGamesActivity extends BaseActivity {
	protected AutoLoadListView mMoreGamesList;
	protected TextView mLoadResult;
	private MoreGamesListAdapter mMoreGamesListAdapter;
	private MoreGamesManager mMoreGamesManager;
	private ProgressDialog mProgressDialog;
	/**
	 * Looks up the tapped row in the adapter, which exists only after a successful load, and
	 * passes that row's market URL as the intent data to the service.
	 */
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RemoteAppInfo selectedApp = (RemoteAppInfo) mMoreGamesListAdapter
					.getItem(position);
			Intent intent = new Intent(MoreGamesActivity.this,
					UrlSpanHandleService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(selectedApp.getMarketUrl()));
			startService(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView("dormerex_more_games_list");
		initContentView();
		startLoadMoreGames();
	}

	private void initContentView() {
		mMoreGamesList = (AutoLoadListView) super
				.findViewByName("more_games_list");
		mMoreGamesList.setOnItemClickListener(mOnItemClickListener);
		mLoadResult = (TextView) super.findViewByName("load_result");
	}

	private void startLoadMoreGames() {
		// Without a network, no manager is created and no listener callback fires, so both views
		// stay as the layout left them.
		boolean isAvailable = this.checkNetwork(this);
		if (isAvailable) {
			// Kept in a field because the adapter built on a successful load also receives this
			// manager.
			mMoreGamesManager = new MoreGamesManager(this);
			mMoreGamesManager.setListener(mLoadMoreGamesListener);
			mMoreGamesManager.startLoading();
		}
	}

	private final LoadListListener<RemoteAppInfo> mLoadMoreGamesListener = new LoadListListener<RemoteAppInfo>() {

		@Override
		public void onLoadBegin() {
			// A new dialog is created at each load start; the dismiss paths check for null and for
			// a dialog that is already hidden.
			mProgressDialog = new ProgressDialog(MoreGamesActivity.this);
			mProgressDialog.setMessage(MoreGamesActivity.this
					.getText("dormerex_loading"));
			mProgressDialog.show();
		}

		@Override
		public void onLoadCancel() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onLoadComplete(List<RemoteAppInfo> resultList,
				LoadState loadState) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// A state other than these three leaves both views unchanged.
			if (LoadState.Success == loadState) {
				mMoreGamesList.setVisibility(View.VISIBLE);
				mMoreGamesListAdapter = new MoreGamesListAdapter(
						MoreGamesActivity.this, ImageManager.getInstance(),
						resultList, mMoreGamesManager);
				// The retry row, with its retry_btn, and the loading row are resolved from layout
				// names at runtime.
				mMoreGamesList.addRetryView(
						MoreGamesActivity.this
								.findLayoutIdByName("dormerex_retry_item"),
						MoreGamesActivity.this.findViewIdByName("retry_btn"));
				mMoreGamesList
						.addLoadingView(MoreGamesActivity.this
								.findLayoutIdByName("dormerex_loading_view"));
				mMoreGamesList.setAdapter(mMoreGamesListAdapter);
				mLoadResult.setVisibility(View.GONE);
			} else if (LoadState.NoData == loadState) {
				mMoreGamesList.setVisibility(View.GONE);
				mLoadResult.setText(MoreGamesActivity.this
						.getText("dormerex_no_data"));
				mLoadResult.setVisibility(View.VISIBLE);
			} else if (LoadState.ServerError == loadState) {
				mMoreGamesList.setVisibility(View.GONE);
				mLoadResult.setText(MoreGamesActivity.this
						.getText("dormerex_load_fail"));
				mLoadResult.setVisibility(View.VISIBLE);
			}
		}

	};
}
