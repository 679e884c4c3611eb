package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.MarketDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A server-side app list of one type; its apps are loaded on demand by its id. Stored in the
 * app_suit table.
 */
@SdkExportModules(SdkModule.None)
public class AppSuite implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_APP_SUIT = "app_suit";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CREATE_DATE = "create_date";

    private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_SUIT + " ("
            + COLUMN_ID + " integer primary key," + COLUMN_TYPE + " text," + COLUMN_CREATE_DATE + " long);";

    /**
     * Null until initContentUri runs against the MarketDataProvider base URI.
     */
    public static Uri CONTENT_URI_APP_SUIT = null;

    public static final void initContentUri() {
        CONTENT_URI_APP_SUIT = Uri.withAppendedPath(MarketDataProvider.getBaseUri(), TABLE_APP_SUIT);
    }

    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            throw new IllegalArgumentException("db must not be null");
        }
        db.execSQL(CREATE_STATEMENT);
    }

    /**
     * The table is the same in every version; an older database only gets it if it lacks it.
     */
    public static void updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTable(db);
    }

    private final long mId;
    private final String mType;
    private final Date mCreateDate;
    private List<RemoteAppInfo> mList;

    public AppSuite(long id, String type, Date createDate) {
        mId = id;
        mType = type;
        mCreateDate = createDate;
    }

    public long getId() {
        return mId;
    }

    public Date getCreateDate() {
        return mCreateDate;
    }

    public void setList(List<RemoteAppInfo> list) {
        mList = list;
    }
}
