/*
 * Puts a read-through cache in front of the market web client. Each query builds an int key from
 * its arguments and returns the cached value if there is one. On a miss it calls the client and
 * stores the result only if it is non-null and, for lists, non-empty. The single instance is built
 * by init, which also sets up the client; getInstance throws until then. Report methods skip the
 * cache and return whatever the client returns.
 */
package com.dormerex.managers;

import android.content.Context;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.model.AbstractAppInfo;
import com.dormerex.model.AppEvent;
import com.dormerex.model.AppExtendInfo;
import com.dormerex.model.AppSuite;
import com.dormerex.model.Category;
import com.dormerex.model.DeviceInfo;
import com.dormerex.model.LocalAppBehavior;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.market.ApplicationNotFoundException;
import com.dormerex.services.market.MarketMiniService;
import com.dormerex.services.market.MarketService;
import com.dormerex.services.market.MarketServiceClient;

import java.util.ArrayList;
import java.util.List;

@SdkExportModules(SdkModule.None)
public final class MarketServiceManager extends
        WebServiceManager<MarketServiceClient> implements MarketService {
    /**
     * Private so that the only instance comes from init, which wires in a fresh BasicCacheManager
     * and the shared client.
     */
    private MarketServiceManager(Context context,
            CacheManager<Object> cacheManager, MarketServiceClient marketService) {
        super(context, cacheManager, marketService);
    }

    /**
     * Shared singleton; it is read and written only inside the two static synchronized methods, so
     * they lock on the same class monitor.
     */
    private static MarketServiceManager sInstance;

    /**
     * Only the first call has any effect: later calls ignore their context, appId and appToken and
     * return the existing instance.
     */
    public static final synchronized MarketServiceManager init(Context context,
            String appId, String appToken) {
        if (sInstance == null) {
            // The client must be initialized with the credentials before getInstace is called on
            // the next line, so this order matters.
            MarketServiceClient.init(appId, appToken);

            sInstance = new MarketServiceManager(context,
                    new BasicCacheManager<Object>(), 
                    MarketServiceClient.getInstace());
        }

        return sInstance;
    }

    /**
     * Throws IllegalStateException until init has run once, so callers must init early, for
     * example at application start.
     */
    public static final synchronized MarketServiceManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(
                    "MarketServiceManager not initialized.");
        }
        
        return sInstance;
    }

    @Override
    public List<Category> getCategories(String appType) {
        // The key depends only on appType, so every category request for one app type shares a
        // single cache entry.
        int key = generateCacheKey(appType);
        
        // The cache stores Object values, so the list type cannot be checked at runtime; an entry
        // of another type under this key would fail only when its elements are used.
        @SuppressWarnings("unchecked")
        List<Category> categories = (List<Category>) getCachedValue(key);
        if (categories == null) {
            MarketService marketService = getClient();
            categories = marketService.getCategories(appType);
            
            // Null and empty results are not cached, so an empty answer causes a fresh client call
            // every time until the server returns something.
            if (categories != null && categories.size() > 0) {
                cacheValue(key, categories);
            }
        }

        return categories;
    }
    
    @Override
    public List<RemoteAppInfo> getApplicationsByCategory(String appType,
            Category category, String orderby, String order, int page, int size) {
        // All six arguments go into the key, so each page, page size and sort choice is cached
        // separately.
        int key = generateCacheKey(appType, category, order, orderby, page, size);
        
        @SuppressWarnings("unchecked")
        List<RemoteAppInfo> applications = (List<RemoteAppInfo>) getCachedValue(key);
        if (applications == null) {
            MarketService marketService = getClient();
            applications = marketService.getApplicationsByCategory(appType,
                    category, orderby, order, page, size);
            
            if (applications != null && applications.size() > 0) {
                cacheValue(key, applications);
            }
        }

        return applications;
    }

    @Override
    public List<RemoteAppInfo> getApplicationsByTag(String tag, int page,
            int size) {
        int key = generateCacheKey(tag, page, size);
        
        @SuppressWarnings("unchecked")
        List<RemoteAppInfo> applications = (List<RemoteAppInfo>) getCachedValue(key);
        if (applications == null) {
            MarketService marketService = getClient();
            applications = marketService.getApplicationsByTag(tag, page, size);
            
            if (applications != null && applications.size() > 0) {
                cacheValue(key, applications);
            }
        }

        return applications;
    }

    @Override
    public RemoteAppInfo getApplicationByName(String applicationName,
            long timeline) throws ApplicationNotFoundException {
        int key = generateCacheKey(applicationName, timeline);
        
        // A single object is cached whenever it is non-null; if the client throws
        // ApplicationNotFoundException, the exception passes to the caller and nothing is cached.
        RemoteAppInfo application = (RemoteAppInfo) getCachedValue(key);
        if (application == null) {
            MarketMiniService marketService = getClient();
            application = marketService.getApplicationByName(applicationName, timeline);
            
            if (application != null) {
                cacheValue(key, application);
            }
        }

        return application;
    }

    @Override
    public RemoteAppInfo getApplicationByPackageName(String packageName,
            long timeline) throws ApplicationNotFoundException {
        // The extra flag keeps this key apart from getApplicationByName's.
        int key = generateCacheKey(packageName, true, timeline);
        
        RemoteAppInfo application = (RemoteAppInfo) getCachedValue(key);
        if (application == null) {
            MarketMiniService marketService = getClient();
            application = marketService.getApplicationByPackageName(packageName, timeline);
            
            if (application != null) {
                cacheValue(key, application);
            }
        }

        return application;
    }

    @Override
    public List<TaplerUser> getTopUsers(long startTime, int page, int size) {
        return null;
    }

    @Override
    public List<RemoteAppInfo> getTopApps(String user, long timestamp, int page, int size) {
        return null;
    }

    @Override
    public List<AppSuite> getAppList(String appListType, int page, int size) {
        int key = generateCacheKey(appListType, page, size);
        
        @SuppressWarnings("unchecked")
        List<AppSuite> appSuites = (List<AppSuite>) getCachedValue(key);
        if (appSuites == null) {
            MarketService marketService = getClient();
            appSuites = marketService.getAppList(appListType, page, size);
            
            if (appSuites != null && appSuites.size() > 0) {
                cacheValue(key, appSuites);
            }
        }

        return appSuites;
    }

    /**
     * Fetches the suite's apps by its id and attaches them to the suite when the result is
     * non-null. An empty list is attached too, but only non-empty ones were cached.
     */
    public List<RemoteAppInfo> getAppListDetail(AppSuite appList) {
        List<RemoteAppInfo> apps = getAppListDetail(appList.getId());
        if (apps != null) {
            appList.setList(apps);
        }
        
        return apps;
    }

    @Override
    public List<RemoteAppInfo> getAppListDetail(long appListId) {
        // Keyed by the list id alone, so the same id returns the same cached list no matter which
        // AppSuite object asked for it.
        int key = generateCacheKey(appListId);
        
        @SuppressWarnings("unchecked")
        List<RemoteAppInfo> applications = (List<RemoteAppInfo>) getCachedValue(key);
        if (applications == null) {
            MarketService marketService = getClient();
            applications = marketService.getAppListDetail(appListId);
            
            if (applications != null && applications.size() > 0) {
                cacheValue(key, applications);
            }
        }

        return applications;
    }

    @Override
    public AppSuite getAppList(String appListType, long userId) {
        int key = generateCacheKey(appListType, userId);
        
        // Unlike the paged getAppList, this caches a single suite per list type and user id pair.
        AppSuite appSuite = (AppSuite) getCachedValue(key);
        if (appSuite == null) {
            MarketService marketService = getClient();
            appSuite = marketService.getAppList(appListType, userId);
            
            if (appSuite != null) {
                cacheValue(key, appSuite);
            }
        }

        return appSuite;
    }
    
    /**
     * Looks up extend info by the app's package name and, when found, stores it on the given app
     * object as a side effect before returning it.
     */
    public AppExtendInfo getAppExtendInfo(AbstractAppInfo abstractAppInfo, long extendId) {
        AppExtendInfo appExtendInfo = getAppExtendInfo(abstractAppInfo.getPackageName(), extendId);
        if (appExtendInfo != null) {
            abstractAppInfo.setAppExtendInfo(appExtendInfo);
        }
        
        return appExtendInfo;
    }

    @Override
    public AppExtendInfo getAppExtendInfo(String packageName, long extendId) {
        int key = generateCacheKey(packageName, extendId);
        
        AppExtendInfo appExtendInfo = (AppExtendInfo) getCachedValue(key);
        if (appExtendInfo == null) {
            MarketService marketService = getClient();
            appExtendInfo = marketService.getAppExtendInfo(packageName, extendId);
            
            if (appExtendInfo != null) {
                cacheValue(key, appExtendInfo);
            }
        }
        
        return appExtendInfo;
    }

    @Override
    public List<RemoteAppInfo> scanPackages(String[] packageNames) {
        // The key comes from the whole array, so the same names in another order or count may map
        // to a separate entry.
        int key = generateCacheKey(packageNames);
        
        @SuppressWarnings("unchecked")
        List<RemoteAppInfo> applications = (List<RemoteAppInfo>) getCachedValue(key);
        if (applications == null) {
            MarketService marketService = getClient();
            applications = marketService.scanPackages(packageNames);
            
            if (applications != null && applications.size() > 0) {
                cacheValue(key, applications);
            }
        }

        return applications;
    }

    /**
     * Wraps one name in a one-element array and returns the first result, or null when the list is
     * null or empty. It therefore shares scanPackages' cache entry for that one-name array.
     */
    public RemoteAppInfo scanPackage(String packageName) {
        List<RemoteAppInfo> apps = scanPackages(new String[] { packageName });
        return (apps != null && apps.size() > 0) ? apps.get(0) : null;
    }
    
    @Override
    public List<RemoteAppInfo> getGeniusApps(String[] packageNames) {
        int key = generateCacheKey(packageNames);
        
        @SuppressWarnings("unchecked")
        List<RemoteAppInfo> applications = (List<RemoteAppInfo>) getCachedValue(key);
        if (applications == null) {
            MarketService marketService = getClient();
            applications = marketService.getGeniusApps(packageNames);
            
            if (applications != null && applications.size() > 0) {
                cacheValue(key, applications);
            }
        }

        return applications;
    }

    @Override
    public List<RemoteAppInfo> search(String tag, int page, int size) {
        int key = generateCacheKey(tag, page, size);
        
        @SuppressWarnings("unchecked")
        List<RemoteAppInfo> applications = (List<RemoteAppInfo>) getCachedValue(key);
        if (applications == null) {
            MarketService marketService = getClient();
            applications = marketService.search(tag, page, size);
            
            if (applications != null && applications.size() > 0) {
                cacheValue(key, applications);
            }
        }

        return applications;
    }

    @Override
    public List<RemoteAppInfo> getRelatedApplications(String packageName, int page, int size) {
        int key = generateCacheKey(packageName, page, size);
        
        @SuppressWarnings("unchecked")
        List<RemoteAppInfo> applications = (List<RemoteAppInfo>) getCachedValue(key);
        if (applications == null) {
            MarketService marketService = getClient();
            applications = marketService.getRelatedApplications(packageName, page, size);
            
            if (applications != null && applications.size() > 0) {
                cacheValue(key, applications);
            }
        }

        return applications;
    }

    /**
     * Reports change server state, so they go straight to the client with no cache lookup or
     * storage.
     */
    @Override
    public boolean reportBehaviors(String userId,
            List<LocalAppBehavior> behaviors) {
        MarketService marketService = getClient();
        return marketService.reportBehaviors(userId, behaviors);
    }
    
    @Override
    public boolean reportDeviceInfo(DeviceInfo deviceInfo) {
        MarketService marketService = getClient();
        return marketService.reportDeviceInfo(deviceInfo);
    }
    
    /**
     * A null event counts as success (true) with no client call; otherwise it is sent as a
     * one-element list through reportEvents.
     */
    public boolean reportEvent(String userId, AppEvent event) {
        if (event == null) {
            return true;
        }
        
        List<AppEvent> events = new ArrayList<AppEvent>();
        events.add(event);
        
        return reportEvents(userId, events);
    }

    @Override
    public boolean reportEvents(String userId, List<AppEvent> events) {
        MarketService marketService = getClient();
        return marketService.reportEvents(userId, events);
    }
}
