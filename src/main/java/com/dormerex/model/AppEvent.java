/*
 * Maps app events such as a package's event type and time to an "app_event" SQLite table under
 * MarketDataProvider's base URI. It also builds a second URI form that carries a row limit. Unlike
 * the other tables in this package, the key column is named "id" rather than "_id".
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.MarketDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.Date;

@SdkExportModules(SdkModule.None)
public class AppEvent {
    public static final String TABLE_APP_EVENT = "app_event";

    /**
     * Path pattern whose "#" appendLimit replaces with a number.
     */
    public static final String LIMIT_APP_EVENT = "app_event/limit/#";
    /**
     * Null until initContentUri runs.
     */
    public static Uri CONTENT_URI = null;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_APP_NAME = "app_name";
    public static final String COLUMN_DEVIDE_ID = "device_id";
    public static final String COLUMN_EVENT_TIME = "event_time";
    /**
     * The column is text while the field is an AppEventType, so callers must convert between them.
     */
    public static final String COLUMN_EVENT_TYPE = "event_type";
    public static final String COLUMN_CREATE_DATE = "create_date";

    private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_APP_EVENT + " ("
            + COLUMN_ID + " integer primary key,"
            + COLUMN_PACKAGE_NAME + " text,"
            + COLUMN_APP_NAME + " text,"
            + COLUMN_DEVIDE_ID + " text,"
            + COLUMN_EVENT_TIME + " long,"
            + COLUMN_EVENT_TYPE + " text,"
            + COLUMN_CREATE_DATE + " long" + ");";

    public static final void initContentUri() {
        CONTENT_URI = Uri.withAppendedPath(
                MarketDataProvider.getBaseUri(), TABLE_APP_EVENT);
    }

    /**
     * Swaps the number into the pattern and appends it to the base URI; e.g. limit 20 yields the
     * base URI followed by app_event/limit/20.
     */
    public static Uri appendLimit(int limit) {
        return Uri.withAppendedPath(MarketDataProvider.getBaseUri(), LIMIT_APP_EVENT.replace(
                "#",
                String.valueOf(limit)));
    }

    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            throw new IllegalArgumentException("db must not be null");
        }

        db.execSQL(CREATE_STATEMENT);
    }

    /**
     * Only checks for a null database; it changes no schema for any version pair.
     */
    public static void updateTable(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        if (db == null) {
            throw new IllegalArgumentException("db must not null");
        }
    }

    private long mId;
    /**
     * Starts as None, so it is non-null unless setEventType(null) is called.
     */
    private AppEventType mEventType = AppEventType.None;
    private long mEventTime;
    private String mPackageName;
    private String mAppName;
    private String mDeviceId;
    /**
     * Held as a Date while the create_date column is declared long, so callers must convert when
     * reading or writing rows.
     */
    private Date mCreateDate;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public final AppEventType getEventType() {
        return mEventType;
    }

    public final void setEventType(AppEventType eventType) {
        mEventType = eventType;
    }

    public final long getEventTime() {
        return mEventTime;
    }

    public final void setEventTime(long eventTime) {
        mEventTime = eventTime;
    }

    public final String getPackageName() {
        return mPackageName;
    }

    public final void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public final String getDeviceId() {
        return mDeviceId;
    }

    public final void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public Date getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(Date createDate) {
        mCreateDate = createDate;
    }

    public final String getAppName() {
        return mAppName;
    }

    public final void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * Formats as "<type> : <app name>(@<time>)"; mEventTime is read as epoch milliseconds by Date,
     * and a null app name prints as "null".
     */
    @Override
    public String toString() {
        return String.format(
                "%s : %s(@%s)",
                mEventType,
                mAppName,
                new Date(mEventTime));
    }
}
