/*
 * Maps an announcement to an "announcement" SQLite table and the content URI that
 * MarketDataProvider serves it under. The table statement uses IF NOT EXISTS, so creation can also
 * be part of a schema upgrade. An optional decoded image is held only in memory next to the stored
 * image URL. CONTENT_URI_ANNOUNCEMENT stays null until initContentUri runs.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dormerex.database.MarketDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class Announcement {
    public static final String TABLE_ANNOUNCEMENT = "announcement";

    /**
     * Null until initContentUri is called, so queries through it must come after that call.
     */
    public static Uri CONTENT_URI_ANNOUNCEMENT = null;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_IMAGE_URL = "image_url";
    public static final String COLUMN_LINK = "link";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_LAST_MODIFY = "last_modify";

    /**
     * IF NOT EXISTS lets it run against a database that already has the table without error, which
     * both createTable and updateTable depend on.
     */
    private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ANNOUNCEMENT + " ("
            + COLUMN_ID + " integer primary key,"
            + COLUMN_TITLE + " text,"
            + COLUMN_DESCRIPTION + " text,"
            + COLUMN_IMAGE_URL + " text,"
            + COLUMN_LINK + " text,"
            + COLUMN_TYPE + " integer,"
            + COLUMN_CREATE_TIME + " long,"
            + COLUMN_LAST_MODIFY + " long" + ");";

    public static final String[] PROJECTION = new String[] {
            COLUMN_ID, COLUMN_TITLE, COLUMN_DESCRIPTION, COLUMN_IMAGE_URL,
            COLUMN_LINK,
            COLUMN_TYPE, COLUMN_CREATE_TIME, COLUMN_LAST_MODIFY
    };

    public static final void initContentUri() {
        CONTENT_URI_ANNOUNCEMENT = Uri.withAppendedPath(
                MarketDataProvider.getBaseUri(), TABLE_ANNOUNCEMENT);
    }

    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            throw new IllegalArgumentException("db must not null");
        }

        db.execSQL(CREATE_STATEMENT);
    }

    /**
     * Creates the table only for an upgrade from exactly 1 to exactly 2; e.g. 1 to 3 or 2 to 3
     * runs no SQL here. A null database throws IllegalArgumentException first.
     */
    public static void updateTable(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        if (db == null) {
            throw new IllegalArgumentException("db must not null");
        }

        // Update for version 2
        if (1 == oldVersion
                && newVersion == 2) {
            db.execSQL(CREATE_STATEMENT);
        }

    }

    private long _id;
    private String mTitle;
    private String mDescription;
    private String mImageUrl;
    /**
     * Has no table column; it is set by the caller after loading and is never written by the
     * schema helpers here.
     */
    private Bitmap mImage;
    private String mLink;
    /**
     * Stored in an integer column; the meaning of each value is left to callers.
     */
    private int mType;
    private long mCreationDate;
    private long mLastModified;

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public final String getTitle() {
        return mTitle;
    }

    public final void setTitle(String title) {
        mTitle = title;
    }

    public final String getDescription() {
        return mDescription;
    }

    public final void setDescription(String description) {
        mDescription = description;
    }

    public final String getImageUrl() {
        return mImageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public final String getLink() {
        return mLink;
    }

    public final void setLink(String link) {
        mLink = link;
    }

    public final int getType() {
        return mType;
    }

    public final void setType(int type) {
        mType = type;
    }

    public final long getCreationDate() {
        return mCreationDate;
    }

    public final void setCreationDate(long creationDate) {
        mCreationDate = creationDate;
    }

    public final long getLastModified() {
        return mLastModified;
    }

    public final void setLastModified(long lastModifiedDate) {
        mLastModified = lastModifiedDate;
    }

    @Override
    public String toString() {
        return mTitle;
    }

    /**
     * Only changes the in-memory image; the stored image_url stays as it was.
     */
    public void setImage(Bitmap image) {
        mImage = image;
    }

    public Bitmap getImage() {
        return mImage;
    }
}
