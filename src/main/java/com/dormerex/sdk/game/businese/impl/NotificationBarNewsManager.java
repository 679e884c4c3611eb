/*
 * Fetches news meant for the notification bar and posts each item left after filtering as a system
 * notification that opens NotificationBarClickActivity. launch starts a load through a fresh
 * NewsCenter. Its listener either filters and shows the results, or for any other load state
 * schedules a Handler message that reloads after a minute. Retries keep going until a load
 * succeeds or removeAllMessages clears the pending message.
 */
package com.dormerex.sdk.game.businese.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dormerex.conditions.Condition;
import com.dormerex.conditions.ConditionFactory;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.news.NewsCenter;
import com.dormerex.model.NewsItem;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.NotificationBarClickActivity;
import com.dormerex.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SdkExportModules(SdkModule.News)
public class NotificationBarNewsManager {

    private static final int MSG_GET_NEWS = 0;
    /**
     * One minute in milliseconds: 1 × 60 × 1000 = 60000, the delay before a failed load is
     * retried.
     */
    private static final int GET_NEWS_DELAY_TIME = 1 * 60 * 1000;

    /**
     * Created by the first getInstance call; later calls return it even when they pass a different
     * Context.
     */
    private static NotificationBarNewsManager sInstance;

    private final String TAG = NotificationBarNewsManager.class.getSimpleName();

    private final Context mContext;
    private final NewsCenter.LoadNewsListener mLoadNewsListener = new NewsCenter.LoadNewsListener() {
        @Override
        public void onLoadBegin() {
        }

        @Override
        public void onLoadCancel() {

        }

        @Override
        public void onLoadComplete(List<NewsItem> newsList, LoadState loadState) {
            // Only Success shows notifications; NoData, ServerError and any other state fall
            // through to the delayed retry.
            if (LoadState.Success == loadState) {
                Log.d(TAG, "news size before filter = " + newsList.size());
                // Filtering edits newsList in place, which is why the two log lines can show
                // different sizes for the same list.
                filterNewsList(newsList);
                Log.d(TAG, "news size after filter = " + newsList.size());
                showNotifications(newsList);
            } else {
                // Retry later when the news could not be loaded.
                mHandler.sendEmptyMessageDelayed(MSG_GET_NEWS, GET_NEWS_DELAY_TIME);
            }
        }

    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so retry
     * loads start on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GET_NEWS) {
                loadNews(NewsItem.NEWS_DISPLAY_STYLE_NOTIFICATION_BAR);
            }
        }
    };

    public NotificationBarNewsManager(Context context) {
        mContext = context;
    }

    public static NotificationBarNewsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationBarNewsManager(context);
        }

        return sInstance;
    }

    public void launch() {
        loadNews(NewsItem.NEWS_DISPLAY_STYLE_NOTIFICATION_BAR);
    }

    /**
     * A new NewsCenter is made for every load, including each retry, and the same listener is
     * attached each time.
     */
    private void loadNews(int displayType) {
        NewsCenter newsCenter = NewsCenter.newInstance();
        newsCenter.setLoadNewsListener(mLoadNewsListener);
        newsCenter.loadNews(displayType);
    }

    /**
     * Removes from the list every news item whose condition in its custom data matches.
     */
    private void filterNewsList(List<NewsItem> newsList) {
        if (newsList != null) {
            // Matches are collected first and removed after the loop, because removing from
            // newsList inside the for-each would throw ConcurrentModificationException.
            List<NewsItem> matchItems = new ArrayList<NewsItem>();

            for (NewsItem newsItem : newsList) {

                // Only notification-bar items with custom data are checked; every other item stays
                // in the list.
                if (newsItem.getDisplayType() == NewsItem.NEWS_DISPLAY_STYLE_NOTIFICATION_BAR
                        && !TextUtils.isEmpty(newsItem.getCustomData())) {

                    try {
                        // If the custom data does not parse as a JSON object, the JSONException is
                        // caught and the item is kept.
                        Condition condition = ConditionFactory.createCondition(new JSONObject(newsItem
                                .getCustomData()));

                        // With no condition from the factory the item is kept; otherwise the
                        // condition is stored on the item and a match removes it.
                        if (condition != null) {
                            newsItem.setCondition(condition);

                            if (condition.isMatch(mContext, newsItem.getCustomData())) {
                                matchItems.add(newsItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            for (NewsItem newsItem : matchItems) {
                newsList.remove(newsItem);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showNotifications(List<NewsItem> newsList) {
        if (newsList != null && newsList.size() > 0) {
            for (int i = 0; i < newsList.size(); i++) {
                NewsItem newsItem = newsList.get(i);
                showNotify(newsItem);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showNotify(NewsItem newsItem) {
        Log.d(TAG, "show notification,newsId=" + newsItem.getId() + ";newsTitle=" + newsItem.getTitle()
                + ";newsDescription=" + newsItem.getDescription());

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(findDrawableIdByName("dormerex_icon"), newsItem.getTitle(),
                System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent(mContext, NotificationBarClickActivity.class);
        intent.putExtra("news", newsItem);
        // PendingIntent.getActivity starts the activity outside any existing activity, which
        // requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The hash of the news id is both request code and notification id, so a repeat item
        // replaces its earlier notification and FLAG_UPDATE_CURRENT swaps in the newest extras.
        PendingIntent clickIntent = PendingIntent.getActivity(mContext, newsItem.getId().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(mContext, newsItem.getTitle(), newsItem.getDescription(), clickIntent);
        notificationManager.notify(newsItem.getId().hashCode(), notification);
    }

    /**
     * getIdentifier returns 0 when no such drawable exists, so -1 comes back only when the lookup
     * throws.
     */
    public int findDrawableIdByName(String name) {
        int id = -1;
        try {
            id = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Drawable resource '" + name + "' not found,please be sure this drawable is in drawable file");
        }
        return id;
    }

    /**
     * Cancels a pending retry only; a load already running still reaches the listener and can
     * schedule a new one.
     */
    public void removeAllMessages() {
        mHandler.removeMessages(MSG_GET_NEWS);
    }
}
