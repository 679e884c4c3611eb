/*
 * A ListView that accepts only an AutoLoadAdapter and drives it from scroll events. onScroll
 * records the visible window. When scrolling starts, the adapter's pending background item work is
 * dropped and cancelled. When scrolling stops, the visible rows are queued again and, if the last
 * row is in view, the next page is requested. The view also acts as the adapter's
 * ListViewStateListener: it shows a loading or retry footer on request, allowing only one footer
 * at a time, and passes network state on to an optional NetworkStateWatcher. A click on the retry
 * view's clickable child turns loading back on and starts it again.
 */
package com.dormerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 *
 * This listview will auto load more data when reach the bottom item.
 * Unless {@link AutoLoadAdapter} return no more data, it will load always.
 *
 *
 */
@SdkExportModules({SdkModule.None})
public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener, ListViewStateListener {

    // These three fields hold the last values reported by onScroll and are reused as the scroll
    // window in later adapter calls.
    private int mFitstVisibleItem;
    private int mVisibleItemCount;
    private int mTotalItemCount;
    // Set only by setAdapter; it stays null until then.
    private AutoLoadAdapter mAdapter;
    private View mRetryView;
    private View mLoadingView;
    private NetworkStateWatcher mNetworkStateWatcher;

    private final OnClickListener mRetryOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final AutoLoadAdapter adapter = mAdapter;
            if (adapter != null) {
                // A failed load turned the flag off, so it must be set back to true first, or
                // startLoadMore would do nothing.
                adapter.setHasMoreData(true);
                // The retry footer is removed before loading starts so the loading footer can take
                // the single footer slot.
                hideRetryView();
                adapter.startLoadMore(mFitstVisibleItem, mVisibleItemCount, mTotalItemCount);
            }
        }
    };

    public AutoLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoLoadListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        setOnScrollListener(this);
        setOnItemSelectedListener(this);
        setVerticalFadingEdgeEnabled(false);
        // In normal transcript mode, the list scrolls to the bottom after a data change only if
        // the last item was already visible.
        setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final AutoLoadAdapter adapter = mAdapter;
        if (adapter != null) {
            // Restarts the background item work when the view is reattached, using the last
            // recorded scroll window.
            adapter.initLoadImageQueue(mFitstVisibleItem, mVisibleItemCount);
            adapter.startImageTaskQueue();
        }
    }

    public void setNetworkStateWatcher(final NetworkStateWatcher networkStateWatcher){
        mNetworkStateWatcher = networkStateWatcher;
    }
    public void addLoadingView(int layoutResId){
        final View loadingView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        this.addLoadingView(loadingView);
    }

    public void addRetryView(int layoutId, int clickableViewId){
        final View retryView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        this.addRetryView(retryView, clickableViewId);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFitstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        mTotalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        final AutoLoadAdapter adapter = mAdapter;
        if (adapter != null) {
            if (scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // The queue is cleared before the task is cancelled, so even a task that keeps
                // running finds nothing left to process.
                adapter.clearImageTaskQueue();
                adapter.stopImageTaskQueue();
            }else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                adapter.initLoadImageQueue(mFitstVisibleItem, mVisibleItemCount);
                adapter.startImageTaskQueue();

                if (isScrollToBottom()) {
                    adapter.startLoadMore(mFitstVisibleItem, mVisibleItemCount, mTotalItemCount);
                }
            }
        }
    }

    private boolean isScrollToBottom(){
        // Compares against the ListView's own count, which includes a footer if one is shown. For
        // example, first=5 and visible=5 with a count of 10 returns true.
        return mFitstVisibleItem + mVisibleItemCount == getCount();
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException(
                    "Adapter must not be null");
        }

        if (!(adapter instanceof AutoLoadAdapter)){
            throw new IllegalArgumentException(
                    "This adapter must be AutoLoadAdapter or the subclass of AutoLoadAdapter");
        }

        final AutoLoadAdapter autoLoadadapter = (AutoLoadAdapter)adapter;

        // Adding a footer before super.setAdapter makes the ListView wrap the adapter with footer
        // support, which older platform versions require before footers can be added later. The
        // footer is removed right after. Only one of the two calls actually adds a footer, because
        // each adds only when none is present.
        showLoadingView();
        showRetryView();

        super.setAdapter(autoLoadadapter);

        hideLoadingView();
        hideRetryView();

        autoLoadadapter.setListViewStateListener(this);
        // Queues items from index 0 up to the adapter's count; initLoadImageQueue clips the range
        // to the items that exist.
        autoLoadadapter.initLoadImageQueue(0, adapter.getCount());
        autoLoadadapter.startImageTaskQueue();

        // Assigned last, so scroll callbacks that fire during setAdapter still see the previous
        // adapter.
        mAdapter = autoLoadadapter;
    }

    public void addLoadingView(View view){
        mLoadingView = view;
    }

    // The child with pressableViewId gets the retry click handler. If that child is missing,
    // clicking the retry view does nothing.
    public void addRetryView(View view, int pressableViewId){
        if (view != null) {
            final View retryTxt = view.findViewById(pressableViewId);
            if (retryTxt != null) {
                retryTxt.setOnClickListener(mRetryOnClickListener);
            }
        }
        mRetryView = view;
    }

    // Public footer additions are ignored; this class adds its own footers through
    // super.addFooterView.
    @Override
    public void addFooterView(View v){
        //do not call now
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int postion, long id) {
        final AutoLoadAdapter adapter = mAdapter;
        // Selecting the last row, for example with a keyboard, also triggers a page load.
        if (postion == getCount() - 1) {
            adapter.startLoadMore(mFitstVisibleItem, mVisibleItemCount, mTotalItemCount);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {}

    @Override
    public void hideLoadingView(){
        if (mLoadingView != null) {
            // Removal is tried only when some footer exists; the footer present may be a different
            // view.
            if (getFooterViewsCount() > 0) {
                removeFooterView(mLoadingView);
            }
        }
    }

    @Override
    public void showLoadingView(){
        if (mLoadingView != null) {
            // Enforces a single footer: if one is already present, nothing is added. setSelection
            // then moves to the newly added footer.
            if (getFooterViewsCount() == 0) {
                super.addFooterView(mLoadingView, null, true);
                setSelection(getCount() - 1);
            }
        }
    }

    @Override
    public void hideRetryView(){
        if (mRetryView != null) {
            if (getFooterViewsCount() > 0) {
                removeFooterView(mRetryView);
            }
        }
    }

    @Override
    public void showRetryView(){
        if (mRetryView != null) {
            if (getFooterViewsCount() == 0) {
                super.addFooterView(mRetryView, null, true);
                setSelection(getCount() - 1);
            }
        }
    }

    @Override
    public void onNetworkStateChange(boolean isOn) {
        if (mNetworkStateWatcher != null) {
            mNetworkStateWatcher.onNetworkStateChange(isOn);
        }
    }

    public interface NetworkStateWatcher{

        public void onNetworkStateChange(boolean isOn);
    }

}
