/*
 * Looks up remote app info by display name, by package name, or by category page. It checks an
 * in-memory cache first and asks the mini market client only on a miss. A single process-wide
 * instance is built by initMini and fetched with getMiniInstance, which throws until initMini has
 * run. Key building, caching and client access are inherited from WebServiceManager. The
 * constructor is protected, so subclasses can supply their own cache or client.
 */
package com.dormerex.managers;

import android.content.Context;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.model.Category;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.market.ApplicationNotFoundException;
import com.dormerex.services.market.MarketMiniService;
import com.dormerex.services.market.MarketMiniServiceClient;

import java.util.List;

@SdkExportModules(SdkModule.None)
public class MarketMiniServiceManager extends
        WebServiceManager<MarketMiniServiceClient> implements MarketMiniService {

    private static MarketMiniServiceManager sInstance;

    /**
     * The first call fixes the API credentials for the process; later calls return the existing
     * instance and ignore their arguments.
     */
    public static final synchronized MarketMiniServiceManager initMini(Context context,
            String apiKey, String apiSecret) {
        if (sInstance == null) {
            MarketMiniServiceClient.initMini(apiKey, apiSecret);
            sInstance = new MarketMiniServiceManager(context, new BasicCacheManager<Object>(),
                    MarketMiniServiceClient.getMiniInstace());
        }
        return sInstance;
    }

    public static final synchronized MarketMiniServiceManager getMiniInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("MarketMiniServiceManager not initialized.");
        }
        return sInstance;
    }

    protected MarketMiniServiceManager(Context base, CacheManager<Object> cacheManager,
            MarketMiniServiceClient client) {
        super(base, cacheManager, client);
    }

    @Override
    public RemoteAppInfo getApplicationByName(String name, long timeline)
            throws ApplicationNotFoundException {
        // The key is built from the name and the timeline. An ApplicationNotFoundException from
        // the client passes to the caller, and nothing is cached.
        int key = generateCacheKey(name, timeline);
        RemoteAppInfo result = (RemoteAppInfo) getCachedValue(key);
        if (result == null) {
            MarketMiniService service = getClient();
            result = service.getApplicationByName(name, timeline);
            // Unlike AnnouncementManager, no duration is passed, so cacheValue's own default
            // lifetime applies.
            if (result != null) {
                cacheValue(key, result);
            }
        }
        return result;
    }

    @Override
    public RemoteAppInfo getApplicationByPackageName(String name, long timeline)
            throws ApplicationNotFoundException {
        // The extra true argument means this key is built from different arguments than the one in
        // getApplicationByName, even for the same string and timeline.
        int key = generateCacheKey(name, true, timeline);
        RemoteAppInfo result = (RemoteAppInfo) getCachedValue(key);
        if (result == null) {
            MarketMiniService service = getClient();
            result = service.getApplicationByPackageName(name, timeline);
            if (result != null) {
                cacheValue(key, result);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<RemoteAppInfo> getApplicationsByCategory(String categoryType, Category category,
            String filter, String sortOrder, int startIndex, int count) {
        // Every paging and filter argument is part of the key, so each page, sort and filter
        // combination is cached separately.
        int key = generateCacheKey(categoryType, category, sortOrder, filter, startIndex, count);
        List<RemoteAppInfo> result = (List<RemoteAppInfo>) getCachedValue(key);
        if (result == null) {
            MarketMiniServiceClient service = getClient();
            result = service.getApplicationsByCategory(categoryType, category, filter, sortOrder,
                    startIndex, count);
            // Null or empty pages are not cached, so an empty category is fetched again on every
            // call.
            if (result != null && result.size() > 0) {
                cacheValue(key, result);
            }
        }
        return result;
    }
}
