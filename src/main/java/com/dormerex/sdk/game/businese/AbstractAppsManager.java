package com.dormerex.sdk.game.businese;

import android.content.Context;
import android.os.AsyncTask;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.MarketServiceManager;
import com.dormerex.model.Category;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.view.AutoLoadAdapter;

import java.util.List;

/**
 * Application list load manager.
 * 
 * 
 */
@SdkExportModules(SdkModule.None)
public abstract class AbstractAppsManager {

	/** The context. */
	public final Context mContext;

	/** Featured app type. */
	public String mAppType;
	
	/** Featured app category. */
	public Category mCategory;
	
	/** Featured app filter. */
	public String mFilter;
	
	/** Featured application list sort order. */
	public final String mSortOrder;

	/** The load listener. */
	public LoadListListener<RemoteAppInfo> mListener;

	/**
	 * Constructor.
	 *
	 * @param context The specified context.
	 * @param appType The featured app type.
	 * @param category The featured app category.
	 * @param filter The featured app filter.
	 * @param sortOrder The featured app list sort order.
	 */
	public AbstractAppsManager(Context context, String appType, Category category, String filter, String sortOrder) {
		// Type, category and filter are public and mutable, so each loadApps call uses their
		// values at that moment. Only the sort order is fixed here.
		mContext = context;
		mAppType = appType;
		mCategory = category;
		mFilter = filter;
		mSortOrder = sortOrder;
	}
	
	/**
	 * Sets the load list listener.
	 *
	 * @param listener
	 *            the listener
	 */
	public void setListener(LoadListListener<RemoteAppInfo> listener) {
		// May be null. Every task callback checks it before use.
		this.mListener = listener;
	}

	/**
	 * The load task to load the first page of apps.
	 *
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<RemoteAppInfo>> {

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<RemoteAppInfo> doInBackground(Void... params) {
			// The task always fetches the first page: index 0 with one page of ITEM_COUNT_PER_PAGE
			// items. Later pages come from calling loadApps directly.
			return loadApps(0, AutoLoadAdapter.ITEM_COUNT_PER_PAGE);
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			// The listener is notified before the subclass hook. Both run on the main thread, as
			// do all AsyncTask callbacks except doInBackground.
			if (mListener != null) {
				mListener.onLoadCancel();
			}
			onLoadCancel();
			super.onCancelled();
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(List<RemoteAppInfo> result) {

			if (mListener != null) {
				// A null result is reported as ServerError and an empty list as NoData. The
				// subclass hook gets the raw result either way, even with no listener set.
				if (result == null) {
					mListener.onLoadComplete(result, LoadState.ServerError);
				} else if (result.size() == 0) {
					mListener.onLoadComplete(result, LoadState.NoData);
				} else {
					mListener.onLoadComplete(result, LoadState.Success);
				}
			}
			onLoadComplete(result);
			super.onPostExecute(result);
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			if (mListener != null) {
				mListener.onLoadBegin();
			}
			onLoadBegin();
			super.onPreExecute();
		}
	}

	/**
	 * Load more items.
	 *
	 * @param startIndex the start index of requested page.
	 * @param count the item count of requested page.
	 * @return list of loaded items.
	 */
	public List<RemoteAppInfo> loadApps(int startIndex, int count) {
		// This runs synchronously on the caller's thread. LoadTask calls it from doInBackground to
		// keep it off the main thread.
		MarketServiceManager serviceManager = MarketServiceManager.getInstance(); 
		List<RemoteAppInfo> featuredAppList = serviceManager.getApplicationsByCategory(mAppType, mCategory, mFilter, 
				mSortOrder, startIndex, count);
		return featuredAppList;
	}
	
	/**
	 * Start loading.
	 */
	public void startLoading() {
		loadAppsAsync();
	}
	
	/**
	 * Load apps async.
	 */
	public void loadAppsAsync() {
		// An AsyncTask instance can be executed only once, so each call builds a new task.
		LoadTask loadTask = new LoadTask();
		loadTask.execute();
	}

	/**
	 * On load begin.
	 */
	public abstract void onLoadBegin();
	
	/**
	 * On load cancel.
	 */
	public abstract void onLoadCancel();
	
	/**
	 * On load complete.
	 *
	 * @param result the result
	 */
	public abstract void onLoadComplete(List<RemoteAppInfo> result);

}
