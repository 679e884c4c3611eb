/*
 * Returns announcements for an app, serving them from an in-memory cache and falling back to the
 * remote announcement client on a miss. A process-wide instance is created once by init and then
 * fetched with getInstance, so init must run first. Lookups go through the key, cache and client
 * helpers inherited from WebServiceManager.
 */
package com.dormerex.managers;

import android.content.Context;
import android.text.TextUtils;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.model.Achievement;
import com.dormerex.model.Announcement;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.announcement.AnnouncementService;
import com.dormerex.services.announcement.AnnouncementServiceClient;

import java.util.List;

@SdkExportModules(SdkModule.None)
public class AnnouncementManager extends
        WebServiceManager<AnnouncementServiceClient> implements AnnouncementService {

    /**
     * Only the first call builds the client and manager, and it fixes the API key and secret for
     * the process. Later calls return the existing instance and ignore their arguments.
     */
    public static final synchronized AnnouncementManager init(Context context,
            String apiKey, String apiSecret) {
        if (sInstance == null) {
            AnnouncementServiceClient.init(apiKey, apiSecret);
            sInstance = new AnnouncementManager(context, new BasicCacheManager<Object>(),
                    AnnouncementServiceClient.getInstace());
        }
        return sInstance;
    }

    public static final synchronized AnnouncementManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("AnnouncementManager not initialized.");
        }
        return sInstance;
    }

    private static AnnouncementManager sInstance;

    /**
     * 1000 * 60 * 60 * 6 = 21,600,000 ms, the time an announcement list stays cached.
     */
    private static final long CACHE_DURATION = 1000 * 60 * 60 * 6; // 6 hours

    private AnnouncementManager(Context base, CacheManager<Object> cacheManager,
            AnnouncementServiceClient client) {
        super(base, cacheManager, client);
    }

    public Achievement getAchievement(String achievementId) {
        if (TextUtils.isEmpty(achievementId)) {

        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Announcement> getAnnouncements(String packageName, long timeline) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = getPackageName();
        }

        // The key is built from both the package name and the timeline, so each pair is cached
        // separately.
        int key = generateCacheKey(packageName, timeline);
        List<Announcement> result = (List<Announcement>) getCachedValue(key);
        if (result == null) {
            AnnouncementService service = getClient();
            result = service.getAnnouncements(packageName, timeline);
            // Null or empty results are not cached, so the next call for the same key asks the
            // service again.
            if (result != null && result.size() > 0) {
                cacheValue(key, result, CACHE_DURATION);
            }
        }
        return result;
    }
}
