/*
 * Maps an achievement to an "achievement" SQLite table and the content URI that GameDataProvider
 * serves it under. CONTENT_URI_ACHIEVEMENT stays null until initContentUri runs, so that call must
 * come before any query through the URI. The grant date and granted flag are held only in memory,
 * since the table has no columns for them.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.GameDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;

@SdkExportModules(SdkModule.None)
public class Achievement implements Serializable {
    private static final long serialVersionUID = 3450109577290229194L;

    public static final String TABLE_ACHIEVEMENT = "achievement";

    /**
     * Null until initContentUri is called; it is public and not final, so it can be replaced.
     */
    public static Uri CONTENT_URI_ACHIEVEMENT = null;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ACHIEVEMENT_ID = "achievement_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_ICON_URL = "icon_url";
    public static final String COLUMN_POINTS = "points";
    public static final String COLUMN_CREATE_DATE = "create_date";
    public static final String COLUMN_LAST_MODIFY = "last_modify";

    /**
     * Has no IF NOT EXISTS, so running it on a database that already has the table raises an
     * SQLException; createTable must run once per database.
     */
    private static String CREATE_STATEMENT = "CREATE TABLE " +
            TABLE_ACHIEVEMENT + " (" +
            COLUMN_ID + " integer primary key," +
            COLUMN_ACHIEVEMENT_ID + " text," +
            COLUMN_TITLE + " text," +
            COLUMN_DESCRIPTION + " text," +
            COLUMN_ICON_URL + " text," +
            COLUMN_POINTS + " long," +
            COLUMN_CREATE_DATE + " long," +
            COLUMN_LAST_MODIFY + " long);";

    /**
     * Same order as the table's columns; a cursor built from it can read values by these
     * positions.
     */
    public static final String[] PROJECTION = new String[] {
            COLUMN_ID, COLUMN_ACHIEVEMENT_ID, COLUMN_TITLE,
            COLUMN_DESCRIPTION, COLUMN_ICON_URL, COLUMN_POINTS,
            COLUMN_CREATE_DATE, COLUMN_LAST_MODIFY
    };

    public static final void initContentUri() {
        CONTENT_URI_ACHIEVEMENT = Uri.withAppendedPath(GameDataProvider.getBaseUri(),
                TABLE_ACHIEVEMENT);
    }

    /**
     * A null database throws IllegalArgumentException before any SQL runs.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            throw new IllegalArgumentException("db must not be null");
        }

        db.execSQL(CREATE_STATEMENT);
    }

    /**
     * Holds the row's COLUMN_ID value, which is separate from mAchievementId, the text column
     * achievement_id.
     */
    private long _id;
    /**
     * This field and isGranted have no table column, so they are lost when an object is rebuilt
     * from a row.
     */
    private long mGrantDate;
    private boolean isGranted;
    private String mAchievementId;
    private String mTitle;
    private String mDescription;
    private String mIconUrl;
    /**
     * Stored in the points column declared as long, but held here as an int.
     */
    private int mPoints;
    private long mCreationDate;
    private long mLastModified;

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public long getGrantDate() {
        return mGrantDate;
    }

    public void setGrantDate(long grantDate) {
        mGrantDate = grantDate;
    }

    public boolean isGranted() {
        return isGranted;
    }

    public void setGranted(boolean isGranted) {
        this.isGranted = isGranted;
    }

    public final String getAchievementId() {
        return mAchievementId;
    }

    public final void setAchievementId(String achievementId) {
        mAchievementId = achievementId;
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

    public final String getIconUrl() {
        return mIconUrl;
    }

    public final void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public final int getPoints() {
        return mPoints;
    }

    public final void setPoints(int points) {
        mPoints = points;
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

    /**
     * Returns just the title, which is null until setTitle is called.
     */
    @Override
    public String toString() {
        return mTitle;
    }
}
