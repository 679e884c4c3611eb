package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.MarketDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;
import java.util.Date;

/**
 * An app category of one market type (e.g. "GAME"), stored in the category table. toString gives
 * the type and id, so cache keys built from a category stay stable.
 */
@SdkExportModules(SdkModule.None)
public class Category implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_CATEGORY = "category";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CATEGORY_ID = "category_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CREATE_DATE = "create_date";

    private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORY + " ("
            + COLUMN_ID + " integer primary key," + COLUMN_CATEGORY_ID + " text," + COLUMN_TYPE + " text,"
            + COLUMN_CREATE_DATE + " long);";

    /**
     * Null until initContentUri runs against the MarketDataProvider base URI.
     */
    public static Uri CONTENT_URI_CATEGORY = null;

    public static final void initContentUri() {
        CONTENT_URI_CATEGORY = Uri.withAppendedPath(MarketDataProvider.getBaseUri(), TABLE_CATEGORY);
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

    private final String mCategoryId;
    private final String mType;
    private final Date mCreateDate;

    public Category(String categoryId, String type, Date createDate) {
        mCategoryId = categoryId;
        mType = type;
        mCreateDate = createDate;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public Date getCreateDate() {
        return mCreateDate;
    }

    @Override
    public String toString() {
        return mType + "/" + mCategoryId;
    }
}
