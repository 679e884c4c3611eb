/*
 * Loads news items once on creation and shows them in a list whose rows open each item's link.
 * startLoadNewsList runs only when the base class reports a network; it creates a NewsCenter and
 * registers mLoadNewsListener before calling loadNews. The listener then shows a progress dialog
 * and, when the load ends, either builds the adapter on success or shows a no-data or failure
 * message. onDestroy removes the listener and closes any open dialog.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.listener.LoadState;
import com.dormerex.managers.news.NewsCenter;
import com.dormerex.model.NewsItem;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.NewsListAdapter;
import com.dormerex.util.ImageManager;

import java.util.List;

/**
 * @description show all news
 *
 */
@SdkExportModules(SdkModule.News)
public class NewsListActivity extends BaseActivity {

	private ListView mNewsList;
	private TextView mLoadResult;
	private ProgressDialog mProgressDialog;
	/**
	 * This stays null when no network was found at start, so onDestroy checks it first.
	 */
	private NewsCenter mNewsCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView("dormerex_news_list");
		initContentView();

		startLoadNewsList();
	}

	@Override
	protected void onDestroy() {
		if (mNewsCenter != null) {
			mNewsCenter.setLoadNewsListener(null);
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initContentView() {
		mNewsList = (ListView) findViewByName("news_list");
		mNewsList.setOnItemClickListener(mOnItemClickListener);
		mLoadResult = (TextView) findViewByName("load_result");
	}

	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter is read back from the clicked view instead of being kept in a field,
			// since it only exists after a successful load.
			NewsListAdapter newsListAdapter = (NewsListAdapter) parent.getAdapter();
			NewsItem newsItem = newsListAdapter.getItem(position);
			startMarketOrBrowser(newsItem);
		}
	};

	/**
	 * ACTION_VIEW lets whatever app handles the link's URI open it; if no such app exists, the
	 * exception is printed and the click does nothing.
	 */
	private void startMarketOrBrowser(NewsItem newsItem) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(newsItem.getLink()));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void startLoadNewsList() {
		// Without a network no load starts, and neither the list nor the result message is
		// updated.
		boolean isAvailable = checkNetwork(this);
		if (isAvailable) {
			mNewsCenter = NewsCenter.newInstance();
			mNewsCenter.setLoadNewsListener(mLoadNewsListener);
			mNewsCenter.loadNews(NewsItem.NEWS_DISPLAY_STYLE_LIST);
		}
	}

	private final NewsCenter.LoadNewsListener mLoadNewsListener = new NewsCenter.LoadNewsListener() {

		@Override
		public void onLoadBegin() {
			mProgressDialog = new ProgressDialog(NewsListActivity.this);
			mProgressDialog.setMessage(getText("dormerex_loading"));
			mProgressDialog.show();
		}

		@Override
		public void onLoadComplete(List<NewsItem> newsList,
				LoadState loadState) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// Success sets a new adapter and shows the list, while NoData and ServerError hide the
			// list and put the matching message in mLoadResult. Any other state only closes the
			// dialog.
			if (LoadState.Success == loadState) {
				NewsListAdapter newsListAdapter = new NewsListAdapter(
						NewsListActivity.this, ImageManager.getInstance(),
						newsList);
				mNewsList.setAdapter(newsListAdapter);
				mNewsList.setVisibility(View.VISIBLE);
				mLoadResult.setVisibility(View.GONE);
			} else if (LoadState.NoData == loadState) {
				mNewsList.setVisibility(View.GONE);
				mLoadResult.setText(getText("dormerex_no_data"));
				mLoadResult.setVisibility(View.VISIBLE);
			} else if (LoadState.ServerError == loadState) {
				mNewsList.setVisibility(View.GONE);
				mLoadResult.setText(getText("dormerex_load_fail"));
				mLoadResult.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadCancel() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	};

}
