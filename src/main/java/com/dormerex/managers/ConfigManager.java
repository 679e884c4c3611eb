/*
 * Stores app-wide settings and timestamps in the default SharedPreferences of the wrapped context.
 * Each getter supplies a default when its key is absent, and each setter writes one key and
 * commits it right away. The staleness checks compare the current time with either a stored
 * timestamp or the create date of the newest record from MarketDataManager. A check only resets
 * after the matching setter records a new time, so callers must store the time after each refresh.
 */
package com.dormerex.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

import com.dormerex.database.MarketDataManager;
import com.dormerex.model.Announcement;
import com.dormerex.model.AppSuite;
import com.dormerex.model.Category;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.Date;

@SdkExportModules(SdkModule.None)
public class ConfigManager extends ContextWrapper {

    // key for app's latest version code.
    private static final String KEY_VERSION = "version";
    // key for first launch.
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    // key for collect interval.
    private static final String KEY_COLLECT_INTERVAL = "collect_interval";
    // key for collect time.
    private static final String KEY_COLLECT_TIME = "collect_time";
    // key for licence agreement.
    private static final String KEY_AGREE_LICENCE = "agree_licence";
    // key for featured app
    private static final String KEY_FEATURED_APP_LAST_UPDATE = "featuredAppLastUpdate";
    // key for genius app
    private static final String KEY_GENIUS_APP_LAST_UPDATE = "geniusAppLastUpdate";
    // key for ever scan apps
    private static final String KEY_EVER_SCAN_APP = "everScanApp";
    // key for ever report device profile
    private static final String KEY_EVER_REPORT_DEVICE = "everReportDevice";

    /**
     * Prefix joined with a nickname to form one key per user, e.g. "bob" gives
     * "subscript_header_bob".
     */
    private static final String KEY_SUBSCRIPT_HEADER = "subscript_header_";

    // check app update interval
    public static final long APP_UPDATE_INTERVAL = 1000 * 60 * 8; // 8 miniutes
    // key for app update
    private static final String KEY_APP_UPDATE_LAST_UPDATE = "app_last_update";
    // app list update interval, 3 hours
    public static final long APP_LIST_UPDATE_INTERVAL = 1000 * 60 * 60 * 3; // 3 hours

    // default collect interval
    private static final long DEFAULT_COLLECT_INTERVAL = 1000 * 60 * 5; // 5 miniutes
    // default collect time
    private static final long DEFAULT_COLLECT_TIME = 1000 * 60 * 2; // 2 miniutes

    // key for badges last update
    private static final String KEY_EVER_DOWNLOAD_BADGES = "everDownloadBadges";

    // key for achievement last update
    private static final String KEY_ACHIEVEMENT_LAST_UPDATE = "achievementLastUpdate";

    private final SharedPreferences mPreferences;

    public ConfigManager(Context base) {
        super(base);
        // Reads the default preferences of the base context, so these values are shared with any
        // other code that uses that store.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    }

    /**
     * Defaults to true until setFirstLaunch stores a value.
     */
    public boolean isFirstLaunch() {
        return mPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean isFirst) {
        Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_FIRST_LAUNCH, isFirst);
        // commit writes synchronously on the calling thread and returns once the value is stored.
        edit.commit();
    }

    public long getCollectInterval() {
        return mPreferences.getLong(KEY_COLLECT_INTERVAL, DEFAULT_COLLECT_INTERVAL);
    }

    public void setCollectInterval(long interval) {
        Editor edit = mPreferences.edit();
        edit.putLong(KEY_COLLECT_INTERVAL, interval);
        edit.commit();
    }

    public long getCollectTime() {
        return mPreferences.getLong(KEY_COLLECT_TIME, DEFAULT_COLLECT_TIME);
    }

    public void setCollectTime(long time) {
        Editor edit = mPreferences.edit();
        edit.putLong(KEY_COLLECT_TIME, time);
        edit.commit();
    }

    public boolean isUserAgreeLicence() {
        return mPreferences.getBoolean(KEY_AGREE_LICENCE, false);
    }

    /**
     * A nickname that was never set reads as false, the same as an explicit false;
     * containsKeySubscript tells the two apart.
     */
    public boolean isUserSubscript(String nickName) {
        return mPreferences.getBoolean(KEY_SUBSCRIPT_HEADER + nickName, false);
    }

    public void setUserSubscript(String nickName, boolean subscript) {
        Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_SUBSCRIPT_HEADER + nickName, subscript);
        edit.commit();
    }

    public boolean contains(String key){
        return mPreferences.contains(key);
    }
    
    /**
     * True once setUserSubscript has stored any value for this nickname, including false.
     */
    public boolean containsKeySubscript(String nickName) {
        return contains(KEY_SUBSCRIPT_HEADER + nickName);
    }

    public void setUserAgreeLicence(boolean isAgree) {
        Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_AGREE_LICENCE, isAgree);
        edit.commit();
    }

    public void setFeaturedAppLastUpdate(long date) {
        Editor edit = mPreferences.edit();
        edit.putLong(KEY_FEATURED_APP_LAST_UPDATE, date);
        edit.commit();
    }

    public long getFeaturedAppLastUpdate() {
        return mPreferences.getLong(KEY_FEATURED_APP_LAST_UPDATE, 0);
    }

    /**
     * With no stored time the default 0 makes the difference equal to the current epoch time, so
     * the list counts as timed out until a time is stored.
     */
    public boolean isFeaturedAppsTimeOut() {
        long updateTime = getFeaturedAppLastUpdate();
        Date date = new Date();
        return date.getTime() - updateTime > APP_LIST_UPDATE_INTERVAL;
    }

    public long getGeniusAppLastUpdate() {
        return mPreferences.getLong(KEY_GENIUS_APP_LAST_UPDATE, 0);
    }

    public void setGeniusAppLastUpdate(long updateTime) {
        Editor edit = mPreferences.edit();
        edit.putLong(KEY_GENIUS_APP_LAST_UPDATE, updateTime);
        edit.commit();
    }

    /**
     * The same 3-hour rule as the featured list, but against its own stored time.
     */
    public boolean isGeniusAppOvertime() {
        long lastUpdateTime = getGeniusAppLastUpdate();
        Date date = new Date();
        return date.getTime() - lastUpdateTime > ConfigManager.APP_LIST_UPDATE_INTERVAL;
    }

    public boolean isEverScanApp() {
        return mPreferences.getBoolean(KEY_EVER_SCAN_APP, false);
    }

    public void setEverScanApp(boolean ever) {
        Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_EVER_SCAN_APP, ever);
        edit.commit();
    }

    public boolean isEverReportDeviceInfo() {
        return mPreferences.getBoolean(KEY_EVER_REPORT_DEVICE, false);
    }

    public void setEverReportDeviceInfo(boolean ever) {
        Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_EVER_REPORT_DEVICE, ever);
        edit.commit();
    }

    /**
     * Stale when there is no latest category of this type, when it has no create date, or when it
     * is older than 3 hours. Requires MarketDataManager to be initialized.
     */
    public boolean isCategoryOvertime(String mCategoryType) {
        boolean end;
        MarketDataManager instance = MarketDataManager.getInstance();
        Category latestCategory = instance
                .queryLatestCategoryByType(mCategoryType);
        if (latestCategory != null) {
            Date createDate = latestCategory.getCreateDate();
            if (createDate != null) {
                Date date = new Date();
                end = date.getTime() - createDate.getTime() > APP_LIST_UPDATE_INTERVAL;
            } else {
                end = true;
            }
        } else {
            end = true;
        }
        return end;
    }

    /**
     * Same rule as isCategoryOvertime, applied to the newest app suite of the type.
     */
    public boolean isAppSuiteOvertime(String mCategoryType) {
        boolean end;
        MarketDataManager instance = MarketDataManager.getInstance();
        AppSuite latestAppSuite = instance
                .queryLatestAppSuiteByType(mCategoryType);
        if (latestAppSuite != null) {
            Date createDate = latestAppSuite.getCreateDate();
            if (createDate != null) {
                Date date = new Date();
                end = date.getTime() - createDate.getTime() > APP_LIST_UPDATE_INTERVAL;
            } else {
                end = true;
            }
        } else {
            end = true;
        }
        return end;
    }

    /**
     * A creation date of 0 is treated as missing, so the banner is stale.
     */
    public boolean isBannerOvertime() {
        boolean overtime;
        MarketDataManager dataManager = MarketDataManager.getInstance();
        Announcement queryLatestAnnouncement = dataManager.queryLatestAnnouncement();
        if (queryLatestAnnouncement != null) {
            long createDate = queryLatestAnnouncement.getCreationDate();
            if (0 != createDate) {
                Date currentDate = new Date();
                overtime = currentDate.getTime() - createDate > APP_LIST_UPDATE_INTERVAL;
            } else {
                overtime = true;
            }
        } else {
            overtime = true;
        }
        return overtime;
    }

    /**
     * Reads the time stored by setBadgesUpdateTime, which defaults to 0, so badges count as stale
     * until a time is stored.
     */
    public boolean isBadgesOverTime() {
        long lastUpdateTime = getBadgesUpdateTime();
        Date date = new Date();
        return date.getTime() - lastUpdateTime > APP_LIST_UPDATE_INTERVAL;
    }

    /**
     * Starts as true, so a failed package lookup also reports an upgrade. Because getVersion
     * defaults to 0, a fresh install with any positive versionCode also counts as a first launch
     * after upgrade until setVersion runs.
     */
    public boolean isFirstLaunchAfterUpgrade() {
        boolean ret = true;
        try {
            PackageManager m = getPackageManager();
            PackageInfo packageInfo = m.getPackageInfo(getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            ret = versionCode > getVersion();
        } catch (NameNotFoundException e) {

        }
        return ret;
    }

    public int getVersion() {
        return mPreferences.getInt(KEY_VERSION, 0);
    }

    public void setVersion(int version) {
        mPreferences.edit().putInt(KEY_VERSION, version).commit();
    }

    /**
     * Stores the installed versionCode so later isFirstLaunchAfterUpgrade calls return false. If
     * the lookup fails nothing is written.
     */
    public void setVersion() {
        try {
            PackageManager m = getPackageManager();
            PackageInfo packageInfo = m.getPackageInfo(getPackageName(), 0);
            setVersion(packageInfo.versionCode);
        } catch (NameNotFoundException e) {
        }
    }

    /**
     * Stores the badge refresh time under the everDownloadBadges key.
     */
    public void setBadgesUpdateTime(long time) {
        Editor edit = mPreferences.edit();
        edit.putLong(KEY_EVER_DOWNLOAD_BADGES, time);
        edit.commit();
    }

    public long getBadgesUpdateTime() {
        return mPreferences.getLong(KEY_EVER_DOWNLOAD_BADGES, 0);
    }

    public long getAchievementUpdateTime() {
        return mPreferences.getLong(KEY_ACHIEVEMENT_LAST_UPDATE, 0);
    }

    public void setAchievementUpdateTime(long time) {
        Editor edit = mPreferences.edit();
        edit.putLong(KEY_ACHIEVEMENT_LAST_UPDATE, time);
        edit.commit();
    }

    /**
     * Achievement 3 hours update once
     * 
     * @return whether the achievements need to be updated
     */
    public boolean isAchievementOverTime() {
        // Like the other list checks, a missing time reads as 0 and is always stale.
        long lastUpdateTime = getAchievementUpdateTime();
        Date date = new Date();
        return date.getTime() - lastUpdateTime > APP_LIST_UPDATE_INTERVAL;
    }

    /**
     * Check app update 8 minutes a time
     * 
     * @return whether the app update should be checked
     */
    public boolean isCheckUpdateOverTime() {
        long lastUpdateTime = getCheckUpdateTime();
        Date date = new Date();
        return date.getTime() - lastUpdateTime > APP_UPDATE_INTERVAL;
    }

    private long getCheckUpdateTime() {
        // The default is minus one interval, so an unset time is overdue: at now = 1,000,000 ms,
        // 1,000,000 - (-480,000) = 1,480,000 > 480,000.
        return mPreferences.getLong(KEY_APP_UPDATE_LAST_UPDATE, -APP_UPDATE_INTERVAL);
    }

    public void setCheckUpdateTime(long updateTime) {
        Editor edit = mPreferences.edit();
        edit.putLong(KEY_APP_UPDATE_LAST_UPDATE, updateTime);
        edit.commit();
    }

}
