/*
 * Implements MarketService on top of the mini market client. Each call builds a URL with
 * newUrlBuilder, makes a GET or POST, and parses the JSON reply. Paged reads go through paged, and
 * app lists through getApps or postPackages, which pass the JSON array to parseRemoteApps. Reports
 * serialize their models with JSONStringer and post them through report. A failed or unparsable
 * reply reaches the parsers as null: the lists built here then come back empty, and the reports
 * return false.
 */
package com.dormerex.services.market;

import com.dormerex.model.AppEvent;
import com.dormerex.model.AppExtendInfo;
import com.dormerex.model.AppSuite;
import com.dormerex.model.Category;
import com.dormerex.model.DeviceInfo;
import com.dormerex.model.LocalAppBehavior;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.model.RemoteAppType;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.services.tapler.TaplerMiniServiceClient;
import com.dormerex.util.Log;
import com.dormerex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Full client of the "market" service: the mini client's app lookups plus categories, app lists,
 * tops, search, scans and usage reports. One shared instance is created by init and fetched with
 * getInstace. Lists come back empty (never null) when the server gives nothing.
 */
@SdkExportModules(SdkModule.None)
public class MarketServiceClient extends MarketMiniServiceClient implements MarketService {

    private static final String TAG = MarketServiceClient.class.getSimpleName();

    /**
     * Set once by init and never cleared. Both accessors are synchronized on the class, so the
     * null check and the assignment happen together.
     */
    private static MarketServiceClient sInstance;

    /**
     * Only the first call creates the client; later calls return it and ignore their arguments.
     */
    public static final synchronized MarketServiceClient init(String apiKey, String apiSecret) {
        if (sInstance == null) {
            sInstance = new MarketServiceClient(apiKey, apiSecret);
        }
        return sInstance;
    }

    public static final synchronized MarketServiceClient getInstace() {
        if (sInstance == null) {
            // Fails loudly rather than returning null, so a missing init shows up at the first
            // caller.
            throw new IllegalArgumentException("Call MarketServiceClient.init(String, String) first.");
        }
        return sInstance;
    }

    /**
     * Protected, so outside subclasses the instance comes only from init.
     */
    protected MarketServiceClient(String apiKey, String apiSecret) {
        super(apiKey, apiSecret);
    }

    /**
     * Queries are added in a fixed order: startIndex and count, then the device queries, then the
     * caller's own filters. For example, paged(path, 20, 10) starts its query with
     * ?startIndex=20&count=10, so the same arguments give the same URL.
     */
    private WebServiceUrlBuilder paged(String path, int startIndex, int count) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(path);
        appendPagingQueries2(builder, startIndex, count);
        appendDeviceQueries(builder);
        return builder;
    }

    private List<RemoteAppInfo> getApps(RemoteAppType type, WebServiceUrlBuilder builder) {
        // getUrlAsJSONArray gives null for a failed request or a body that is not an array, and
        // that null is passed on to parseRemoteApps as it is.
        return parseRemoteApps(type, getUrlAsJSONArray(builder.build()));
    }

    /**
     * Posts the JSON array of the package names and reads the apps answered.
     */
    private List<RemoteAppInfo> postPackages(String path, RemoteAppType type, String[] packageNames) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(path);
        appendDeviceQueries(builder);
        // A null packageNames array posts an empty list, giving the body {"apps":[]}.
        JSONArray names = new JSONArray();
        if (packageNames != null) {
            for (String name : packageNames) {
                names.put(name);
            }
        }
        JSONArray apps = null;
        // The body is joined as text from the array's JSON form: names a and b give
        // {"apps":["a","b"]}. A failed call, or a reply that is not an object, leaves apps null.
        JSONObject wrapper = decodeEntityAsJSONObject(postContentForEntity(builder.build(),
                "{\"apps\":" + names + "}"));
        if (wrapper != null) {
            apps = wrapper.optJSONArray("apps");
        }
        return parseRemoteApps(type, apps);
    }

    @Override
    public List<Category> getCategories(String appType) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_CATEGORIES);
        builder.addQuery(QUERY_TYPE, appType);
        JSONArray array = getUrlAsJSONArray(builder.build());
        List<Category> categories = new ArrayList<Category>();
        // All categories from one call share this timestamp.
        Date now = new Date();
        // A null array, meaning a failed call, gives an empty list. Items that are not objects are
        // skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                categories.add(new Category(StringUtil.optString(item, "categoryId"), appType, now));
            }
        }
        return categories;
    }

    private static AppSuite parseAppSuite(String type, JSONObject item) {
        // The suite takes the item's id (0 when it is missing, as optLong gives) and the time of
        // parsing. A null item gives null, so callers can drop it.
        return item == null ? null : new AppSuite(item.optLong("id"), type, new Date());
    }

    @Override
    public AppSuite getAppList(String appType, long timeline) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_APP_LIST);
        builder.addQuery(QUERY_TYPE, appType);
        builder.addQuery("timeline", timeline);
        return parseAppSuite(appType, getUrlAsJSONObject(builder.build()));
    }

    @Override
    public List<AppSuite> getAppList(String tag, int startIndex, int pageSize) {
        WebServiceUrlBuilder builder = paged(PATH_API_APP_LIST, startIndex, pageSize);
        builder.addQuery("tag", tag);
        JSONArray array = getUrlAsJSONArray(builder.build());
        List<AppSuite> suites = new ArrayList<AppSuite>();
        // Items that are not objects give null suites and are dropped, so the list can be shorter
        // than the array.
        for (int i = 0; array != null && i < array.length(); i++) {
            AppSuite suite = parseAppSuite(tag, array.optJSONObject(i));
            if (suite != null) {
                suites.add(suite);
            }
        }
        return suites;
    }

    @Override
    public List<RemoteAppInfo> getAppListDetail(long appListId) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_APP_LIST_DETAIL);
        builder.addQuery("listId", appListId);
        appendDeviceQueries(builder);
        // No RemoteAppType is passed here, unlike the related, genius and tops calls.
        return getApps(null, builder);
    }

    @Override
    public List<RemoteAppInfo> getApplicationsByTag(String tagFilter, int startIndex, int pageSize) {
        WebServiceUrlBuilder builder = paged(PATH_API_APP_LIST_DETAIL, startIndex, pageSize);
        builder.addQuery("tag", tagFilter);
        return getApps(null, builder);
    }

    @Override
    public AppExtendInfo getAppExtendInfo(String packageName, long timeline) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("details");
        builder.addQuery("pname", packageName);
        builder.addQuery("timeline", timeline);
        JSONObject result = getUrlAsJSONObject(builder.build());
        // Only the PROP_EXTEND member of the reply is parsed; a failed call gives null without
        // parsing.
        AppExtendInfo info = result == null ? null : parseAppExtendInfo(result.optJSONObject(PROP_EXTEND));
        // The timeline that was asked for is stored on the result.
        if (info != null) {
            info.setTimeline(timeline);
        }
        return info;
    }

    @Override
    public List<RemoteAppInfo> getRelatedApplications(String packageName, int startIndex, int pageSize) {
        WebServiceUrlBuilder builder = paged(PATH_API_APP_LIST_DETAIL, startIndex, pageSize);
        builder.addQuery("related", packageName);
        return getApps(RemoteAppType.related, builder);
    }

    @Override
    public List<RemoteAppInfo> getGeniusApps(String[] packageNames) {
        // Genius and scan differ only in path and type; both post the package names through
        // postPackages.
        return postPackages(PATH_API_GENIUS, RemoteAppType.genius, packageNames);
    }

    @Override
    public List<RemoteAppInfo> scanPackages(String[] packageNames) {
        return postPackages(PATH_API_SCAN, null, packageNames);
    }

    @Override
    public List<RemoteAppInfo> getTopApps(String topType, long timeRange, int startIndex, int pageSize) {
        WebServiceUrlBuilder builder = paged(PATH_API_TOPS, startIndex, pageSize);
        builder.addQuery(QUERY_TYPE, topType);
        builder.addQuery("range", timeRange);
        // Tops are labelled hottest, with the top type and time range sent as queries.
        return getApps(RemoteAppType.hottest, builder);
    }

    @Override
    public List<TaplerUser> getTopUsers(long timeRange, int startIndex, int pageSize) {
        WebServiceUrlBuilder builder = paged(PATH_API_TOPS, startIndex, pageSize);
        // Uses the same tops path as getTopApps but with type TOP_TYPE_USERS. The items are parsed
        // as users, and null users are dropped.
        builder.addQuery(QUERY_TYPE, TOP_TYPE_USERS);
        builder.addQuery("range", timeRange);
        JSONArray array = getUrlAsJSONArray(builder.build());
        List<TaplerUser> users = new ArrayList<TaplerUser>();
        for (int i = 0; array != null && i < array.length(); i++) {
            TaplerUser user = TaplerMiniServiceClient.parseTaplerUser(array.optJSONObject(i));
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    @Override
    public List<RemoteAppInfo> search(String keyword, int startIndex, int pageSize) {
        WebServiceUrlBuilder builder = paged(PATH_API_SEARCH, startIndex, pageSize);
        builder.addQuery("query", keyword);
        return getApps(null, builder);
    }

    /**
     * A null body means serialization failed, so no request is made and false returns. The type
     * becomes a path piece after PATH_API_REPORT, and a null timeline adds no query: the device
     * report passes null, so its URL has no timeline.
     */
    private boolean report(String type, String timeline, String body) {
        if (body == null) {
            return false;
        }
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_REPORT);
        builder.appendPath(type);
        builder.addQuery("timeline", timeline);
        // True only for a 2xx answer; the body is sent as UTF-8 application/json.
        return postContent(builder.build(), body);
    }

    @Override
    public boolean reportDeviceInfo(DeviceInfo info) {
        String body = null;
        try {
            // addProperty writes a null field as JSON null, so every key is present in the body.
            JSONStringer stringer = new JSONStringer().object();
            addProperty(stringer, "deviceId", info.getDeviceId());
            addProperty(stringer, "device", info.getDevice());
            addProperty(stringer, "model", info.getModel());
            addProperty(stringer, "product", info.getProduct());
            addProperty(stringer, "manufacturer", info.getManufacturer());
            addProperty(stringer, "cpuAbi", info.getCPUABI());
            addProperty(stringer, "sdk", info.getSDKInt());
            addProperty(stringer, "screenWidth", info.getScreenWidth());
            addProperty(stringer, "screenHeight", info.getScreenHeight());
            addProperty(stringer, "totalMemory", info.getTotalMem());
            body = stringer.endObject().toString();
        } catch (JSONException e) {
            // The body stays null here, so report returns false without sending anything.
            Log.e(TAG, "Could not write the device info: %s", e);
        }
        return report(REPORT_TYPE_DEVICE, null, body);
    }

    @Override
    public boolean reportBehaviors(String timeline, List<LocalAppBehavior> behaviors) {
        String body = null;
        try {
            // The body is a top-level array with one object per behavior, in list order; an empty
            // list posts [].
            JSONStringer stringer = new JSONStringer().array();
            for (LocalAppBehavior behavior : behaviors) {
                stringer.object();
                addProperty(stringer, "packageName", behavior.getPackageName());
                addProperty(stringer, "versionCode", behavior.getVersionCode());
                addProperty(stringer, "launchCount", behavior.getLaunchCount());
                addProperty(stringer, "installCount", behavior.getInstallCount());
                addProperty(stringer, "uninstallCount", behavior.getUninstallCount());
                stringer.endObject();
            }
            body = stringer.endArray().toString();
        } catch (JSONException e) {
            Log.e(TAG, "Could not write the behaviors: %s", e);
        }
        return report(REPORT_TYPE_BEHAVIORS, timeline, body);
    }

    @Override
    public boolean reportEvents(String timeline, List<AppEvent> events) {
        String body = null;
        try {
            JSONStringer stringer = new JSONStringer().array();
            // Events use the same array-of-objects shape as behaviors, with their own four keys.
            for (AppEvent event : events) {
                stringer.object();
                addProperty(stringer, "packageName", event.getPackageName());
                addProperty(stringer, "deviceId", event.getDeviceId());
                addProperty(stringer, "eventType", event.getEventType());
                addProperty(stringer, "eventTime", event.getEventTime());
                stringer.endObject();
            }
            body = stringer.endArray().toString();
        } catch (JSONException e) {
            Log.e(TAG, "Could not write the events: %s", e);
        }
        // Events and behaviors both send their timeline as a query on the report URL.
        return report(REPORT_TYPE_EVENTS, timeline, body);
    }
}
