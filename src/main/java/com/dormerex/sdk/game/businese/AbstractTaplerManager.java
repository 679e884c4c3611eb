package com.dormerex.sdk.game.businese;

import android.content.Context;
import android.os.AsyncTask;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.view.AutoLoadAdapter;

import java.util.List;

/**
 * Tapler message load manager.
 * 
 * 
 */
@SdkExportModules(SdkModule.None)
public abstract class AbstractTaplerManager<T> {

	/** The context. */
	public final Context mContext;
	
	/** Whether loading is in progress. */
	private boolean isLoading;
	
	/** The state for loading message.*/
	private boolean isSuccess = false;
	
	/** The load listener. */
	private LoadListListener<T> mLoadListener;
	
	/**
	 * Constructor.
	 *
	 * @param context the context
	 */
	public AbstractTaplerManager(Context context) {
		mContext = context;
	}
	
	/**
	 * Sets the load list listener.
	 *
	 * @param loadListener
	 *            the listener
	 */
	public void setLoadListener(LoadListListener<T> loadListener) {
		this.mLoadListener = loadListener;
	}

	/**
	 * Tells whether is loading or not.
	 * @return true, if is loading
	 */
	public boolean isLoading() {
		// True from onPreExecute until onPostExecute of the last started task.
		return isLoading;
	}
	
	/**
	 * Tells whether messages are loaded successfully or not.
	 * @return true, if loading was successfully.
	 */
	public boolean isSuccess() {
		return isSuccess;
	}
	
	/**
	 * The load task to load the first page of messages.
	 *
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<T>> {

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<T> doInBackground(Void... params) {
			// The task always loads the first page: index 0 with ITEM_COUNT_PER_PAGE items.
			return loadMessage(0, AutoLoadAdapter.ITEM_COUNT_PER_PAGE);
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			if (mLoadListener != null) {
				mLoadListener.onLoadCancel();
			}
			super.onCancelled();
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(List<T> result) {
			// Cleared before the listener runs, so a listener that starts another load sees false.
			isLoading = false;
			// isSuccess is true only for a non-empty list. Null and empty both give false but
			// report different states.
			isSuccess = result != null && result.size() > 0;
			if (mLoadListener != null) {
				if (result == null) {
					mLoadListener.onLoadComplete(result, LoadState.ServerError);
				} else if (result.size() == 0) {
					mLoadListener.onLoadComplete(result, LoadState.NoData);
				} else {
					mLoadListener.onLoadComplete(result, LoadState.Success);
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
			if (mLoadListener != null) {
				mLoadListener.onLoadBegin();
			}
			onLoadBegin();
			// Set after the begin callbacks, so inside onLoadBegin isLoading still reads false.
			isLoading = true;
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
	public abstract List<T> loadMessage(int startIndex, int count);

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
	public abstract void onLoadComplete(List<T> result);

	/**
	 * Start loading.
	 */
	public void startLoading() {
		// A new task per call because an AsyncTask executes once. isLoading is not checked before
		// starting.
		LoadTask mLoadTask = new LoadTask();
		mLoadTask.execute();
	}

}
