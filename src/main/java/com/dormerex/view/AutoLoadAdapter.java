/*
 * An abstract list adapter that pages in more items and runs per-item background work for the rows
 * on screen. Subclasses supply loadMoreItem, which runs on an AsyncTask's background thread; its
 * result is appended to the list, and its size decides whether another page is expected.
 * Separately, visible items that isItemCached reports as uncached are queued, and an image task
 * calls doAction on each one off the UI thread, refreshing the list after every item. A
 * ListViewStateListener, set by the owning view, is told when to show or hide the loading and
 * retry footers, and is given the network state when a page fails. isLoadingMore and mLoadMoreTask
 * together keep startLoadMore from starting a second page load while one is pending.
 */
package com.dormerex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseArrayAdapter;
import com.dormerex.util.ImageManager;
import com.dormerex.util.Log;
import com.dormerex.util.NetworkUtil;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A base class for adapter used by AutoLoadListView.
 *
 * The listview will load more data automatically when reaches bottom item.
 *
 */

@SdkExportModules({SdkModule.None})
public abstract class AutoLoadAdapter<T> extends BaseArrayAdapter<T>{

    // Static, so it is shared by every adapter instance. A loaded page shorter than this value
    // marks the end of the data.
    public static int ITEM_COUNT_PER_PAGE = 10;
    public final ImageManager mImageManager;
    // A concurrent queue because items are added from UI-thread calls while LoadImageTask polls it
    // on a background thread.
    private final Queue<T> mLoadImageTaskQueue = new ConcurrentLinkedQueue<T>();

    private boolean mHasMoreData = true;
    private boolean isLoadingMore;
    private ListViewStateListener mListViewStateListener;
    // Used only to cancel the running task; the task clears it itself when it finishes or is
    // cancelled.
    private LoadImageTask mLoadImageTask;
    // Non-null while a page load is pending; startLoadMore starts nothing until onPostExecute or
    // onCancelled resets it to null.
    private AutoLoadAdapter<T>.LoadMoreTask mLoadMoreTask;

    private final String TAG = AutoLoadAdapter.class.getSimpleName();

    public AutoLoadAdapter(final Context context, final ImageManager imageManager, final List<T> dataList) {
        super(context, 0, dataList);
        mImageManager = imageManager;
        // A first list shorter than one page means there is nothing more to fetch. For example, 7
        // items with a page size of 10 turns the flag off, so startLoadMore does nothing until
        // setHasMoreData(true) is called.
        if (dataList.size() < getItemCountPerPage()) {
            setHasMoreData(false);
        }
    }

    public void setHasMoreData(boolean hasMoreData){
        mHasMoreData = hasMoreData;
    }

    // Decides whether an item in the visible range gets queued for doAction.
    public abstract boolean isItemCached(T data);

    // Called on LoadImageTask's background thread. Its return value is ignored, and the list is
    // refreshed after every call either way.
    public abstract boolean doAction(T data);

    // Called on a background thread. A null result is treated as a failure: the retry view is
    // shown and loading stops. A list shorter than one page is treated as the last page.
    public abstract List<T> loadMoreItem(int fitstVisibleItem, int visibleItemCount, int totalItemCount);

    public void updateItem(T newItem) {
        if (newItem == null)
            return;

        boolean isNeedExchange = false;
        final int size = getCount();
        for(int i = 0; i < size; i++) {
            final T item = getItem(i);
            // Matching uses equals, so newItem takes the place of the first equal item, and the
            // insert puts it back at the same index i.
            if (item.equals(newItem)) {
                isNeedExchange = true;
                remove(newItem);
                insert(newItem, i);
                break;
            }
        }

        if (isNeedExchange)
            notifyDataSetChanged();
    }

    public void replaceItem(T oldItem, T newItem) {
        if (oldItem == null || newItem == null)
            return;

        // newItem is appended at the end of the list, not placed where oldItem was.
        remove(oldItem);
        add(newItem);
        notifyDataSetChanged();
    }

    public void updateItemAt(T newItem, int position) {
        // A null item or an out-of-range position is ignored without any error.
        if (newItem == null || position < 0 || position >= this.getCount()) {
            return;
        }

        final T oldItem = getItem(position);
        remove(oldItem);
        insert(newItem, position);
    }

    // This base version ignores the scroll position and returns the flag last set by the
    // constructor, setHasMoreData or a finished page load.
    public boolean hasMoreData(int fitstVisibleItem, int visibleItemCount, int totalItemCount){
        return mHasMoreData;
    }

    public void setListViewStateListener(final ListViewStateListener listViewStateListener){
        mListViewStateListener = listViewStateListener;
    }

    public int getItemCountPerPage(){
        return ITEM_COUNT_PER_PAGE;
    }

    // This writes the static page size, so it changes the end-of-data test for all adapters.
    public void setAppCountPerPage(final int count){
        ITEM_COUNT_PER_PAGE = count;
    }

    public Bitmap loadImage(String iconUrl){
        return mImageManager.loadBitmapFromUrl(iconUrl);
    }

    // Each call starts a new task over the same shared queue. The task drains the queue until it
    // is empty or the task is cancelled.
    public void startImageTaskQueue() {
        Log.d(TAG, "start download icon image,download size="+mLoadImageTaskQueue.size());
        mLoadImageTask = new LoadImageTask();
        mLoadImageTask.execute(mLoadImageTaskQueue);
    }

    private void showLoadingView(){
        if (mListViewStateListener != null) {
            mListViewStateListener.showLoadingView();
        }
    }

    private void hideLoadingView(){
        if (mListViewStateListener != null) {
            mListViewStateListener.hideLoadingView();
        }
    }

    private void showRetryView(){
        if (mListViewStateListener != null) {
            mListViewStateListener.showRetryView();
        }
    }

    private void notifyNetworkStateChange(boolean isOn){
        if (mListViewStateListener != null) {
            mListViewStateListener.onNetworkStateChange(isOn);
        }
    }

    private void refreshAdapter(){
        notifyDataSetChanged();
    }
    // Checks the range from fitstVisibleItem up to fitstVisibleItem+visibleItemCount, clipped to
    // the current count. For example, first=8 and count=5 with 10 items checks indexes 8 and 9
    // only.
    public void initLoadImageQueue(final int fitstVisibleItem, final int visibleItemCount) {
        final int listDataCount = getCount();
        for(int i = fitstVisibleItem; i < fitstVisibleItem+visibleItemCount; i++ ) {
            if (i < listDataCount) {
                final T dataItem = getItem(i);
                if (!isItemCached(dataItem)) {
                    enqueTask(dataItem);
                }
            }
        }
    }

    public void startLoadMore(int fitstVisibleItem, int visibleItemCount, int totalItemCount) {
        // All three conditions must hold: no load in progress, more data expected, and no pending
        // task object.
        if (!isLoadingMore && hasMoreData(fitstVisibleItem, visibleItemCount, totalItemCount) && mLoadMoreTask == null) {
            mLoadMoreTask = new LoadMoreTask(fitstVisibleItem, visibleItemCount, totalItemCount);
            mLoadMoreTask.execute();
        }
    }

    public void enqueTask(final T data){
        mLoadImageTaskQueue.add(data);
    }

    // Drops pending items, so work queued for an old scroll position is never done.
    public void clearImageTaskQueue(){
        mLoadImageTaskQueue.clear();
    }

    // A null list adds nothing; onPostExecute handles the failure case separately.
    private void mergeListData(final List<T> moreList){
        if (moreList != null) {
            final int size = moreList.size();
            for (int i = 0; i < size; i++) {
                add(moreList.get(i));
            }
        }
    }

    public boolean isLoadingMore(){
        return isLoadingMore;
    }

    public void stopImageTaskQueue() {
        if (mLoadImageTask != null) {
            // cancel(false) does not interrupt a doAction call that is already running. The loop
            // checks isCancelled before it takes the next item.
            mLoadImageTask.cancel(false);
        }
    }


    public boolean isNetworkAvailable(Context ctx) {
        return NetworkUtil.isNetworkAvailable(ctx);
    }

    private class LoadImageTask extends AsyncTask<Queue<T>, T, Void>{

        @Override
        protected Void doInBackground(Queue<T>... queues) {
            Queue<T> tasks = queues[0];
            if (tasks != null) {
                while(!tasks.isEmpty() && !isCancelled()){
                    final T app = tasks.poll();
                    // poll can still return null if the queue was cleared on the UI thread between
                    // the isEmpty check and this call.
                    if (app == null) {
                        break;
                    }
                    doAction(app);
                    // publishProgress leads to onProgressUpdate on the UI thread, which redraws
                    // the list after each processed item.
                    publishProgress(app);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mLoadImageTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mLoadImageTask = null;
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(T... values) {
            Log.d(TAG, "refresh listview");
            refreshAdapter();
            super.onProgressUpdate(values);
        }

    }

    private class LoadMoreTask extends AsyncTask<Void, Void, List<T>>{

        private final int mFitstVisibleItem;
        private final int mVisibleItemCount;
        private final int mTotalItemCount;

        public LoadMoreTask(final int fitstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            mFitstVisibleItem = fitstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            mTotalItemCount = totalItemCount;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the flag is already set before any
            // background work begins.
            isLoadingMore = true;
            showLoadingView();
        }

        @Override
        protected List<T> doInBackground(Void... paramArrayOfParams) {
            return loadMoreItem(mFitstVisibleItem, mVisibleItemCount, mTotalItemCount);
        }

        @Override
        protected void onCancelled() {
            isLoadingMore = false;
            mLoadMoreTask = null;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<T> moreList) {
            // The loading footer is hidden first because the list view adds a footer only when
            // none is present. Without this, showRetryView below would do nothing.
            hideLoadingView();
            mergeListData(moreList);
            refreshAdapter();
            if (moreList == null) {
                Log.d(TAG,"*****more list is null******");
                final boolean isOn = isNetworkAvailable(getContext());
                showRetryView();
                notifyNetworkStateChange(isOn);
                // Turning the flag off stops automatic loads until the retry click sets it back to
                // true.
                setHasMoreData(false);
            }else if(moreList.size() < getItemCountPerPage()){
                // For example, with a page size of 10, a result of 6 items is taken as the last
                // page.
                Log.d(TAG,"*****more list size less than 10******");
                setHasMoreData(false);
            }else{
                // A full page suggests more data may follow, so scrolling to the bottom will
                // request the next page.
                setHasMoreData(true);
            }
            // The flags are cleared only after the merge, so a new load can start only once this
            // one has been fully applied.
            isLoadingMore = false;
            mLoadMoreTask = null;
        }
    }

}
