/*
 * Models one score entry of a leaderboard and its row in the ranking_item table: the COLUMN_*
 * names, CREATE_STATEMENT and PROJECTION define the schema, and the fields hold the player, score,
 * rank and dates. CONTENT_URI_RANKING_ITEM stays null until initContentUri runs.
 * Challenge.getChecksum reads getScore and getScoreData from an instance when it builds its
 * checksum string.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.GameDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.Date;

@SdkExportModules(SdkModule.None)
public class GameRankingItem {
    /** DB Table helper */
    public static final String COLUMN_ID = "_id";
    public static final String TABLE_RANKING_ITEM = "ranking_item";
    public static final String COLUMN_LEADERBOARD_ID = "leaderboard_id";
    public static final String COLUMN_USER_NAME = "user_name";
    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_SCORE_TEXT = "score_text";
    public static final String COLUMN_CREATE_DATE = "create_date";
    public static final String COLUMN_LAST_MODIFY = "last_modify";

    /**
     * leaderboard_id has no unique constraint, so many rows can share one leaderboard. There is
     * also no IF NOT EXISTS, so createTable fails if the table exists. score is declared long,
     * which gives it NUMERIC affinity in SQLite.
     */
    public final static String CREATE_STATEMENT = "CREATE TABLE " + TABLE_RANKING_ITEM + " ("
            + COLUMN_ID + " integer primary key," + COLUMN_LEADERBOARD_ID + " text ,"
            + COLUMN_USER_NAME + " text," + COLUMN_SCORE + " long," + COLUMN_SCORE_TEXT + " text,"
            + COLUMN_CREATE_DATE + " long," + COLUMN_LAST_MODIFY + " long);";

    /**
     * Seven columns in CREATE order: index 0 is _id, index 3 is score and index 6 is last_modify.
     */
    public final static String[] PROJECTION = new String[] {
            COLUMN_ID,
            COLUMN_LEADERBOARD_ID,
            COLUMN_USER_NAME,
            COLUMN_SCORE,
            COLUMN_SCORE_TEXT,
            COLUMN_CREATE_DATE,
            COLUMN_LAST_MODIFY
    };

    public static Uri CONTENT_URI_RANKING_ITEM;

    public static final void initContentUri() {
        CONTENT_URI_RANKING_ITEM = Uri.withAppendedPath(GameDataProvider.getBaseUri(),
                TABLE_RANKING_ITEM);
    }

    private long _id;
    private String mLeaderboardId;
    /**
     * Only user_name has a column. The user object itself, like mRank, mCustomRank, mLocation and
     * mScoreData, has no column in CREATE_STATEMENT.
     */
    private TaplerUser mUser;
    private long mScore;
    private String mScoreText;
    private int mRank;
    private String mCustomRank;
    private String mLocation;
    /**
     * Challenge.getChecksum appends this only when it is non-empty, so null and "" give the same
     * checksum input.
     */
    private String mScoreData;
    private Date mCreateDate;
    private Date mLastModify;

    /**
     * The create and last-modify dates share one Date object until a setter replaces one of them.
     */
    public GameRankingItem() {
        mCreateDate = new Date();
        mLastModify = mCreateDate;
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

    /**
     * Id of the leaderboard this item belongs to
     * 
     * @return
     */
    public String getLeaderboardId() {
        return mLeaderboardId;
    }

    public void setLeaderboardId(String leaderboardId) {
        this.mLeaderboardId = leaderboardId;
    }

    /**
     * The text value of score.
     * 
     * @return The score text of the Item.
     */
    public String getScoreText() {
        return mScoreText;
    }

    public void setScoreText(String scoreText) {
        this.mScoreText = scoreText;
    }

    public final TaplerUser getUser() {
        return mUser;
    }

    public final void setUser(TaplerUser user) {
        this.mUser = user;
    }

    public final long getScore() {
        return mScore;
    }

    public final void setScore(long score) {
        this.mScore = score;
    }

    public final int getRank() {
        return mRank;
    }

    public final void setRank(int rank) {
        this.mRank = rank;
    }

    public final String getCustomRank() {
        return mCustomRank;
    }

    public final void setCustomRank(String customRank) {
        this.mCustomRank = customRank;
    }

    public final String getLocation() {
        return mLocation;
    }

    public final void setLocation(String location) {
        this.mLocation = location;
    }

    public String getScoreData() {
        return mScoreData;
    }

    public void setScoreData(String scoreData) {
        this.mScoreData = scoreData;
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
        // Rank 3, score 1500, leaderboard lb1 and no user give "3 : null - 1500(in lb1)". When a
        // user is set, its part comes from its own toString.
        return String.format("%d : %s - %d(in %s)", mRank, mUser, mScore, mLeaderboardId);
    }
}
