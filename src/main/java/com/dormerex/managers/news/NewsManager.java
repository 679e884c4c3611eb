/*
 * Wraps NewsServiceClient as a process-wide singleton for news calls. News lists are cached under
 * a key built from owner, device id and display type, and only non-empty lists are stored.
 * Mark-as-read and track submission go straight to the client and leave the cache as it is.
 */
package com.dormerex.managers.news;

import android.content.Context;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.managers.WebServiceManager;
import com.dormerex.model.NewsItem;
import com.dormerex.model.NewsTrackItem;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.news.NewsService;
import com.dormerex.services.news.NewsServiceClient;

import java.util.ArrayList;
import java.util.List;

@SdkExportModules(SdkModule.News)
public class NewsManager extends WebServiceManager<NewsServiceClient> implements NewsService {
    private static NewsManager sInstance = null;

    protected NewsManager(Context context, CacheManager<Object> cache, NewsServiceClient client) {
        super(context, cache, client);
    }

    /**
     * The first call sets up the service client with the key pair and builds the instance; later
     * calls return it and ignore every argument.
     */
    public static synchronized final NewsManager init(Context context, String APIKey, String APIScrect) {
        if (sInstance == null) {
            NewsServiceClient.init(APIKey, APIScrect);

            sInstance = new NewsManager(context, new BasicCacheManager<Object>(), NewsServiceClient.getInstace());
        }

        return sInstance;
    }

    /**
     * Throws IllegalStateException until init has run once.
     */
    public static synchronized final NewsManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("NewsManager not initialized.");
        }

        return sInstance;
    }

    @Override
    public List<NewsItem> getNews(TaplerOwner taplerOwner, String deviceId, int displayType) {
        List<NewsItem> newsList = new ArrayList<NewsItem>();

        if (taplerOwner != null) {
            int key = generateCacheKey(taplerOwner, deviceId, displayType);

            newsList = (List<NewsItem>) getCachedValue(key);

            if (newsList == null) {
                NewsServiceClient client = getClient();
                newsList = client.getNews(taplerOwner, deviceId, displayType);

                if (newsList != null && newsList.size() > 0) {
                    cacheValue(key, newsList);
                }
            }
        }

        return newsList;
    }

    @Override
    public void markAsRead(TaplerOwner taplerOwner, String deviceId, String newsId) {
        NewsServiceClient client = getClient();
        client.markAsRead(taplerOwner, deviceId, newsId);
    }

    @Override
    public void submitTracks(TaplerOwner taplerOwner, String deviceId, List<NewsTrackItem> trackItemList) {
        NewsServiceClient client = getClient();
        client.submitTracks(taplerOwner, deviceId, trackItemList);
    }
}
