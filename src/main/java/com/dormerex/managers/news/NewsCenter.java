/*
 * Runs news operations for the signed-in user: fetching news for a display type, marking one item
 * read, and submitting track items. Each has a blocking form and an AsyncTask form that reports
 * begin, complete or cancel to an optional listener. Each blocking method gets the current owner
 * from TaplerCredentialManager and a device id from SecurityUtil, then hands off to the shared
 * static NewsManager. Context, key, secret and manager are static, so building any NewsCenter
 * overwrites them for all instances. Each instance runs at most one news load at a time, tracked
 * by mLoadNewsTask and mIsLoadingNews.
 */
package com.dormerex.managers.news;

import android.content.Context;
import android.os.AsyncTask;

import com.dormerex.listener.LoadState;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.NewsItem;
import com.dormerex.model.NewsTrackItem;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.SecurityUtil;

import java.util.List;

@SdkExportModules(SdkModule.News)
public class NewsCenter {
    /**
     * Receives the stages of loadNews; AsyncTask calls these on the main thread, and the list
     * given to onLoadComplete can be null.
     */
    public interface LoadNewsListener {
        void onLoadBegin();

        void onLoadComplete(List<NewsItem> newsItemList, LoadState state);

        void onLoadCancel();
    }

    public interface MarkNewsAsReadListener {
        void onMarkBegin();

        void onMarkComplete();

        void onMarkCancel();
    }

    public interface SubmitTrackListener {
        void onSubmitBegin();

        void onSubmitComplete();

        void onSubmitCancel();
    }

    /**
     * Public and static, and overwritten by every constructor call; newInstance rebuilds from
     * these values, so both start as empty strings until a constructor runs.
     */
    public static String sAPIKey = "";
    public static String sAPISecret = "";

    private static NewsCenter sNewsCenter;
    private static NewsManager sNewsManager;
    /**
     * Shared by all instances and needed for the device id lookup; it stays null until the first
     * constructor call.
     */
    private static Context sContext;

    /**
     * Overwrites the shared statics, but NewsManager.init only builds its manager on its first
     * call, so a second key pair reaches sAPIKey while the manager keeps the first one.
     */
    public NewsCenter(Context context, String apiKey, String apiSecret) {
        sContext = context;
        sAPIKey = apiKey;
        sAPISecret = apiSecret;

        sNewsManager = NewsManager.init(context, apiKey, apiSecret);
    }

    /**
     * Only the first call builds an instance; later calls return it and ignore their arguments.
     */
    public static NewsCenter init(Context context, String apiKey, String apiSecret) {
        if (sNewsCenter == null) {
            sNewsCenter = new NewsCenter(context, apiKey, apiSecret);
        }

        return sNewsCenter;
    }

    /**
     * Always builds a fresh instance from the stored statics and makes it the one init returns;
     * listeners and load state of the old instance are not carried over.
     */
    public static NewsCenter newInstance() {
        sNewsCenter = new NewsCenter(sContext, sAPIKey, sAPISecret);
        return sNewsCenter;
    }

    /**
     * Read when each task callback fires, not when the task starts, so swapping a listener
     * mid-task redirects the later callbacks.
     */
    private LoadNewsListener mLoadNewsListener;
    private MarkNewsAsReadListener mMarkNewsAsReadListener;
    private SubmitTrackListener mSubmitTrackListener;

    /**
     * Set in onPreExecute and cleared when the task finishes or is cancelled.
     */
    private boolean mIsLoadingNews = false;
    private LoadNewsTask mLoadNewsTask;

    private class LoadNewsTask extends AsyncTask<Void, Void, List<NewsItem>> {
        private final int mDisplayType;

        private LoadNewsTask(int displayType) {
            mDisplayType = displayType;
        }

        @Override
        protected List<NewsItem> doInBackground(Void... params) {
            return getNews(mDisplayType);
        }

        @Override
        protected void onPreExecute() {
            if (mLoadNewsListener != null) {
                mLoadNewsListener.onLoadBegin();
            }
            mIsLoadingNews = true;
        }

        /**
         * Maps the result to a state: null gives ServerError, an empty list gives NoData (which is
         * what NewsManager returns when there is no current user), and anything else gives
         * Success.
         */
        @Override
        protected void onPostExecute(List<NewsItem> result) {
            if (mLoadNewsListener != null) {
                if (result == null) {
                    mLoadNewsListener.onLoadComplete(result, LoadState.ServerError);
                }
                else if (result.size() == 0) {
                    mLoadNewsListener.onLoadComplete(result, LoadState.NoData);
                }
                else {
                    mLoadNewsListener.onLoadComplete(result, LoadState.Success);
                }

            }

            // Clearing the task reference lets the next loadNews call start a new load.
            mLoadNewsTask = null;
            mIsLoadingNews = false;
        }

        @Override
        protected void onCancelled() {
            if (mLoadNewsListener != null) {
                mLoadNewsListener.onLoadCancel();
            }

            mLoadNewsTask = null;
            mIsLoadingNews = false;
        }
    }

    /**
     * Has no result, so onPostExecute reports completion once markAsReadSync returns, whatever the
     * server did.
     */
    private class MarkAsReadTask extends AsyncTask<Void, Void, Void> {
        private final String mNewsId;

        public MarkAsReadTask(String id) {
            mNewsId = id;
        }

        @Override
        protected Void doInBackground(Void... params) {
            markAsReadSync(mNewsId);
            return null;
        }

        @Override
        protected void onPreExecute() {
            if (mMarkNewsAsReadListener != null) {
                mMarkNewsAsReadListener.onMarkBegin();
            }
        }

        @Override
        protected void onCancelled() {
            if (mMarkNewsAsReadListener != null) {
                mMarkNewsAsReadListener.onMarkCancel();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mMarkNewsAsReadListener != null) {
                mMarkNewsAsReadListener.onMarkComplete();
            }
        }
    }

    private class SubmitTracksTask extends AsyncTask<Void, Void, Void> {
        /**
         * Keeps the caller's list by reference, so changes made before the background step runs
         * are what gets submitted.
         */
        private final List<NewsTrackItem> mTrackItemList;

        public SubmitTracksTask(List<NewsTrackItem> trackItemList) {
            mTrackItemList = trackItemList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            submitTracksSync(mTrackItemList);
            return null;
        }

        @Override
        protected void onPreExecute() {
            if (mSubmitTrackListener != null) {
                mSubmitTrackListener.onSubmitBegin();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mSubmitTrackListener != null) {
                mSubmitTrackListener.onSubmitComplete();
            }
        }

        @Override
        protected void onCancelled() {
            if (mSubmitTrackListener != null) {
                mSubmitTrackListener.onSubmitCancel();
            }
        }
    }

    public void setLoadNewsListener(LoadNewsListener listener) {
        mLoadNewsListener = listener;
    }

    public void setMarkNewsAsReadListener(MarkNewsAsReadListener listener) {
        mMarkNewsAsReadListener = listener;
    }

    public void setSubmitTrackListener(SubmitTrackListener listener) {
        mSubmitTrackListener = listener;
    }

    /**
     * Blocking call that goes through NewsManager and may reach the network; LoadNewsTask runs it
     * on a background thread.
     */
    public List<NewsItem> getNews(int displayType) {
        TaplerOwner taplerOwner = TaplerCredentialManager.getInstance().getCurrentUser();
        String deviceId = SecurityUtil.getSystemDeviceID(sContext);

        return sNewsManager.getNews(taplerOwner, deviceId, displayType);
    }

    /**
     * Calls made while a load is pending are dropped, including their display type; e.g.
     * loadNews(1) then loadNews(2) before the first finishes loads only type 1.
     */
    public void loadNews(int displayType) {
        if (mLoadNewsTask == null) {
            mLoadNewsTask = new LoadNewsTask(displayType);
            mLoadNewsTask.execute();
        }
    }

    public void markAsReadSync(String newsId) {
        TaplerOwner taplerOwner = TaplerCredentialManager.getInstance().getCurrentUser();
        String deviceId = SecurityUtil.getSystemDeviceID(sContext);

        sNewsManager.markAsRead(taplerOwner, deviceId, newsId);
    }

    /**
     * Starts a new task on every call, with no check for a request already pending for the same
     * id.
     */
    public void markAsRead(String newsId) {
        MarkAsReadTask task = new MarkAsReadTask(newsId);
        task.execute();
    }

    public void submitTracksSync(List<NewsTrackItem> trackItemList) {
        TaplerOwner taplerOwner = TaplerCredentialManager.getInstance().getCurrentUser();
        String deviceId = SecurityUtil.getSystemDeviceID(sContext);

        sNewsManager.submitTracks(taplerOwner, deviceId, trackItemList);
    }

    /**
     * Like markAsRead, each call starts its own task with no de-duplication.
     */
    public void submitTracks(List<NewsTrackItem> trackItemList) {
        SubmitTracksTask task = new SubmitTracksTask(trackItemList);
        task.execute();

    }

    public boolean isLoadingNews() {
        return mIsLoadingNews;
    }
}
