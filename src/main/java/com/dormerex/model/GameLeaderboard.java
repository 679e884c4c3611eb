/*
 * Models one leaderboard and its row in the leaderboard table: the COLUMN_* names,
 * CREATE_STATEMENT and PROJECTION define the schema, and the instance fields carry the
 * leaderboard's id, display text, sort order, version range, active flag and dates.
 * CONTENT_URI_LEADERBOARD stays null until initContentUri runs. createTable needs a non-null
 * database on which the table does not exist yet. Instances implement Serializable with a fixed
 * serialVersionUID.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.GameDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;
import java.util.Date;

@SdkExportModules(SdkModule.None)
public class GameLeaderboard implements Serializable {
    private static final long serialVersionUID = -7075168475750986005L;
    /** DB Table helper */
    public static final String COLUMN_ID = "_id";
    public static final String TABLE_LEADERBOARD = "leaderboard";
    public static final String COLUMN_LEADERBOARD_ID = "leaderboard_id";
    public static final String COLUMN_DISPLAY_TEXT = "display_text";
    public static final String COLUMN_SORT_ORDER = "sort_order";
    public static final String COLUMN_START_VERSION = "start_version";
    public static final String COLUMN_END_VERSION = "end_version";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_CREATE_DATE = "create_date";
    public static final String COLUMN_LAST_MODIFY = "last_modify";

    /**
     * Has no IF NOT EXISTS, so createTable fails with an SQLiteException if the table already
     * exists. The unique constraint makes a second row with the same leaderboard_id fail to
     * insert. The declared types boolean and long get NUMERIC affinity in SQLite.
     */
    public static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_LEADERBOARD + " ("
            + COLUMN_ID + " integer primary key," + COLUMN_LEADERBOARD_ID + " text unique,"
            + COLUMN_DISPLAY_TEXT + " text," + COLUMN_SORT_ORDER + " text," + COLUMN_START_VERSION
            + " integer ," + COLUMN_END_VERSION + " integer," + COLUMN_ACTIVE + " boolean,"
            + COLUMN_CREATE_DATE + " long," + COLUMN_LAST_MODIFY + " long);";

    /**
     * Nine columns in CREATE order, so in a cursor built from it index 0 is _id and index 8 is
     * last_modify.
     */
    public static final String[] PROJECTION = new String[] {
            COLUMN_ID,
            COLUMN_LEADERBOARD_ID,
            COLUMN_DISPLAY_TEXT,
            COLUMN_SORT_ORDER,
            COLUMN_START_VERSION,
            COLUMN_END_VERSION,
            COLUMN_ACTIVE,
            COLUMN_CREATE_DATE,
            COLUMN_LAST_MODIFY
    };

    /**
     * Public and not final, so callers can reassign it after initContentUri has set it.
     */
    public static Uri CONTENT_URI_LEADERBOARD;

    public static final void initContentUri() {

        // Appends the table name as a path segment to the game data provider's base Uri.
        CONTENT_URI_LEADERBOARD = Uri.withAppendedPath(GameDataProvider.getBaseUri(),
                TABLE_LEADERBOARD);
    }

    private long _id;
    private String mLeaderboardId;
    private String mDisplayText;
    private SortOrder mSortOrder;
    private int mStartVersion;
    private int mEndVersion;
    private boolean mActivie;
    private Date mCreateDate;
    private Date mLastModify;

    public GameLeaderboard() {
        // Both dates start as the same Date object. Calling setTime on one also moves the other,
        // until either setter replaces it.
        mCreateDate = new Date();
        mLastModify = mCreateDate;
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

    public final String getLeaderboardId() {
        return mLeaderboardId;
    }

    public final void setLeaderboardId(String leaderboardId) {
        this.mLeaderboardId = leaderboardId;
    }

    public final String getDisplayText() {
        return mDisplayText;
    }

    public final void setDisplayText(String displayText) {
        this.mDisplayText = displayText;
    }

    public final SortOrder getSortOrder() {
        return mSortOrder;
    }

    public final void setSortOrder(SortOrder sortOrder) {
        this.mSortOrder = sortOrder;
    }

    public final int getStartVersion() {
        return mStartVersion;
    }

    public final void setStartVersion(int startVersion) {
        this.mStartVersion = startVersion;
    }

    public final int getEndVersion() {
        return mEndVersion;
    }

    public final void setEndVersion(int endVersion) {
        this.mEndVersion = endVersion;
    }

    public final boolean isActivie() {
        return mActivie;
    }

    public final void setActivie(boolean activie) {
        this.mActivie = activie;
    }

    public static void createTable(SQLiteDatabase database) {
        if (database == null)
            throw new IllegalArgumentException("db must not be null");

        // Runs only after the null check, which throws IllegalArgumentException.
        database.execSQL(CREATE_STATEMENT);
    }

    /**
     * Get create date.
     * 
     * @return date of created
     */
    public Date getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(Date createDate) {
        this.mCreateDate = createDate;
    }

    /**
     * Last modified date.
     * 
     * @return
     */
    public Date getLastModify() {
        return mLastModify;
    }

    public void setLastModify(Date lastModify) {
        this.mLastModify = lastModify;
    }

    @Override
    public String toString() {
        // For display text Top Scores and id lb1 this returns "Top Scores(lb1)". Unset values
        // print as null.
        return String.format("%s(%s)", mDisplayText, mLeaderboardId);
    }
}
