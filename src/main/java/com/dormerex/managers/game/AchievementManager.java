/*
 * Serves achievement requests from the app through AchievementServiceClient, using the expiring
 * cache it inherits from WebServiceManager. init initializes the client with the API key and
 * secret and builds the single instance; getInstance then returns it. Only the user-achievement
 * lookup is cached; the definition list and uploads go straight to the client.
 */
package com.dormerex.managers.game;

import android.content.Context;
import android.text.TextUtils;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.managers.WebServiceManager;
import com.dormerex.model.Achievement;
import com.dormerex.model.TaplerAchievement;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.game.AchievementService;
import com.dormerex.services.game.AchievementServiceClient;

import java.util.List;

@SdkExportModules(SdkModule.Achievement)
public class AchievementManager extends WebServiceManager<AchievementServiceClient> implements AchievementService {
    /**
     * 30 seconds, shorter than the 60-second default expiry in the base class.
     */
    private static final long CACHE_DURATION = 1000 * 30;

    private static AchievementManager sInstance;

    /**
     * Synchronized so concurrent first calls create one client and one manager; arguments on later
     * calls are ignored.
     */
    public static final synchronized AchievementManager init(Context context, String apiKey, String apiSecret) {
        if (sInstance == null) {
            AchievementServiceClient.init(apiKey, apiSecret);

            sInstance = new AchievementManager(context,
                    new BasicCacheManager<Object>(),
                    AchievementServiceClient.getInstace());
        }
        return sInstance;
    }

    public static final synchronized AchievementManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("AchievementManager not initialized.");
        }
        return sInstance;
    }

    private AchievementManager(Context base, CacheManager<Object> cacheManager, AchievementServiceClient client) {
        super(base, cacheManager, client);
    }

    public Achievement getAchievement(String achievementId) {
        if (TextUtils.isEmpty(achievementId)) {

        }
        return null;
    }

    @Override
    public List<Achievement> getAchievements(String packageName, long timestampLatest) {
        // An empty or null packageName falls back to the app's own package.
        packageName = TextUtils.isEmpty(packageName) ? getPackageName() : packageName;

        AchievementService client = getClient();

        return client.getAchievements(packageName, timestampLatest);
    }

    @Override
    public List<TaplerAchievement> getUserAchievements(String packageName, TaplerUser taplerUser) {
        // CRC32 of the calling method name and arguments, e.g. the string
        // "getUserAchievements(com.example.game,u1,)"; a null user id appears as <null>.
        final int key = generateCacheKey(packageName, taplerUser.getUserId());

        // A hit returns the cached list and restarts its expiry at the 60-second default rather
        // than CACHE_DURATION.
        List<TaplerAchievement> result = getCachedValue(key);
        if (result == null) {
            final AchievementService client = getClient();

            result = client.getUserAchievements(packageName, taplerUser);

            // Only non-empty lists are cached, so an empty or null answer is requested again on
            // every call.
            if (result != null && result.size() > 0) {
                cacheValue(key, result, CACHE_DURATION);
            }
        }
        return result;
    }

    @Override
    public boolean updateUserAchievements(String packageName, TaplerOwner taplerOwner, List<TaplerAchievement> achievementIDs) {
        final AchievementService client = getClient();

        return client.updateUserAchievements(packageName, taplerOwner, achievementIDs);
    }
}
