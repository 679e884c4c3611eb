/*
 * Reads and writes market.db rows through the content resolver of the context kept by the base
 * class. init must run once to create the singleton, and its constructor registers the provider's
 * manifest authority with MarketDataProvider before any query can be made; getInstance only hands
 * back that instance. The category, app suite and announcement lookups share one helper that sorts
 * by a date column descending and keeps only the first row; each then maps that row to a model
 * object and closes the cursor. Installed apps are matched by package name: the existence check
 * selects on it, the update matches on it, and insert and update share one value builder.
 */
package com.dormerex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dormerex.model.Announcement;
import com.dormerex.model.AppSuite;
import com.dormerex.model.Category;
import com.dormerex.model.LocalAppInfo;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.StringUtil;

import java.util.Date;

/**
 * Singleton over market.db (MarketDataProvider): the latest category, app list and announcement,
 * and the installed apps keyed by package name.
 */
@SdkExportModules(SdkModule.None)
public class MarketDataManager extends AbstractDataManager {

    /**
     * Set once by init and never cleared; getInstance only reads it.
     */
    private static MarketDataManager sInstance;

    public static MarketDataManager getInstance() {
        if (sInstance == null) {
            // Calling before init is reported as IllegalArgumentException rather than as a null
            // return.
            throw new IllegalArgumentException("You must call init() method before call getInstance()");
        }
        return sInstance;
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their context.
     */
    public static MarketDataManager init(Context context) {
        if (sInstance == null) {
            sInstance = new MarketDataManager(context);
        }
        return sInstance;
    }

    private MarketDataManager(Context context) {
        super(context);
        // getAuthority logs and returns null when the provider is not in the manifest; the value
        // is passed on to MarketDataProvider.init as it is.
        MarketDataProvider.init(getAuthority(context, MarketDataProvider.class));
    }

    /**
     * The newest stored row of the query, or null; the caller closes nothing.
     */
    private Cursor queryLatest(Uri uri, String selection, String[] args, String dateColumn) {
        // Ordering by dateColumn DESC puts the newest row first, so moveToFirst lands on it; no
        // limit is set, so every matching row is still fetched.
        Cursor cursor = getContext().getContentResolver().query(uri, null, selection, args,
                dateColumn + " DESC");
        // An empty result is closed here and reported as null, and a null cursor from the resolver
        // passes through as null, so callers need only a null check; each caller reads the first
        // row and closes the cursor itself.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    public Category queryLatestCategoryByType(String type) {
        Cursor cursor = queryLatest(Category.CONTENT_URI_CATEGORY, Category.COLUMN_TYPE + "=?",
                new String[] { type }, Category.COLUMN_CREATE_DATE);
        if (cursor == null) {
            return null;
        }
        // The type comes from the argument rather than the row, since the selection only returns
        // rows with that type; the create date column holds epoch milliseconds.
        Category category = new Category(
                cursor.getString(cursor.getColumnIndex(Category.COLUMN_CATEGORY_ID)), type,
                new Date(cursor.getLong(cursor.getColumnIndex(Category.COLUMN_CREATE_DATE))));
        cursor.close();
        return category;
    }

    public AppSuite queryLatestAppSuiteByType(String type) {
        Cursor cursor = queryLatest(AppSuite.CONTENT_URI_APP_SUIT, AppSuite.COLUMN_TYPE + "=?",
                new String[] { type }, AppSuite.COLUMN_CREATE_DATE);
        if (cursor == null) {
            return null;
        }
        // Mapped like the category: id and create date from the row, type from the argument.
        AppSuite appSuite = new AppSuite(cursor.getLong(cursor.getColumnIndex(AppSuite.COLUMN_ID)), type,
                new Date(cursor.getLong(cursor.getColumnIndex(AppSuite.COLUMN_CREATE_DATE))));
        cursor.close();
        return appSuite;
    }

    public Announcement queryLatestAnnouncement() {
        // No selection, so the newest announcement of any type is returned.
        Cursor cursor = queryLatest(Announcement.CONTENT_URI_ANNOUNCEMENT, null, null,
                Announcement.COLUMN_CREATE_TIME);
        if (cursor == null) {
            return null;
        }
        Announcement announcement = new Announcement();
        announcement.setId(cursor.getLong(cursor.getColumnIndex(Announcement.COLUMN_ID)));
        announcement.setTitle(cursor.getString(cursor.getColumnIndex(Announcement.COLUMN_TITLE)));
        announcement.setDescription(cursor.getString(cursor.getColumnIndex(Announcement.COLUMN_DESCRIPTION)));
        announcement.setImageUrl(cursor.getString(cursor.getColumnIndex(Announcement.COLUMN_IMAGE_URL)));
        announcement.setLink(cursor.getString(cursor.getColumnIndex(Announcement.COLUMN_LINK)));
        announcement.setType(cursor.getInt(cursor.getColumnIndex(Announcement.COLUMN_TYPE)));
        announcement.setCreationDate(cursor.getLong(cursor.getColumnIndex(Announcement.COLUMN_CREATE_TIME)));
        announcement.setLastModified(cursor.getLong(cursor.getColumnIndex(Announcement.COLUMN_LAST_MODIFY)));
        cursor.close();
        return announcement;
    }

    public boolean isInstallAppExist(LocalAppInfo appInfo) {
        // Only the package column is projected because presence is all that is checked;
        // moveToFirst is true when at least one row matches, so duplicate rows also count as
        // existing.
        Cursor cursor = getContext().getContentResolver().query(LocalAppInfo.CONTENT_URI_INSTALLED_APP,
                new String[] { LocalAppInfo.COLUMN_PACKAGE_NAME }, LocalAppInfo.COLUMN_PACKAGE_NAME + "=?",
                new String[] { appInfo.getPackageName() }, null);
        if (cursor == null) {
            return false;
        }
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Stamps the create date when the app has none.
     */
    public boolean insertInstlledApp(LocalAppInfo appInfo) {
        // This mutates the caller's object, so after the call it carries the same create date as
        // the stored row.
        if (appInfo.getCreatDate() == null) {
            appInfo.setCreatDate(new Date());
        }
        // Success means the resolver returned a row URI; a null result from the insert makes this
        // false.
        return getContext().getContentResolver().insert(LocalAppInfo.CONTENT_URI_INSTALLED_APP,
                buildInstalledAppValues(appInfo)) != null;
    }

    public boolean updateInstalledApp(LocalAppInfo appInfo) {
        // Nothing is stamped here, so an app whose create date is null writes NULL into that
        // column; the result is true when at least one row with the package name changed.
        return getContext().getContentResolver().update(LocalAppInfo.CONTENT_URI_INSTALLED_APP,
                buildInstalledAppValues(appInfo), LocalAppInfo.COLUMN_PACKAGE_NAME + "=?",
                new String[] { appInfo.getPackageName() }) > 0;
    }

    /**
     * Every column is put unconditionally, so an update rewrites the whole row; dates go through
     * time() as epoch milliseconds with null kept as NULL, and the security level is stored by its
     * enum name, or NULL when unset.
     */
    private static ContentValues buildInstalledAppValues(LocalAppInfo appInfo) {
        ContentValues values = new ContentValues();
        values.put(LocalAppInfo.COLUMN_PACKAGE_NAME, appInfo.getPackageName());
        values.put(LocalAppInfo.COLUMN_APP_NAME, StringUtil.valueOf(appInfo.getAppName()));
        values.put(LocalAppInfo.COLUMN_VERSION_NAME, appInfo.getVersionName());
        values.put(LocalAppInfo.COLUMN_VERSION_CODE, appInfo.getVersionCode());
        values.put(LocalAppInfo.COLUMN_APK_SIZE, appInfo.getApkSize());
        values.put(LocalAppInfo.COLUMN_INSTALL_SIZE, appInfo.getInstallSize());
        values.put(LocalAppInfo.COLUMN_INSTALL_DATE, time(appInfo.getInstallDate()));
        values.put(LocalAppInfo.COLUMN_SECURITY_LEVEL, appInfo.getSecurityLevel() == null ? null
                : appInfo.getSecurityLevel().name());
        values.put(LocalAppInfo.COLUMN_CREATE_DATE, time(appInfo.getCreatDate()));
        values.put(LocalAppInfo.COLUMN_LAST_LAUNCH_TIME, time(appInfo.getLastLaunchTime()));
        values.put(LocalAppInfo.COLUMN_UPDATE, appInfo.isUpdate());
        return values;
    }
}
