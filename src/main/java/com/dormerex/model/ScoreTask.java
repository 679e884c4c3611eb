/*
 * Models one pending score submission and owns the SQLite schema and content URI for its
 * score_task table. The column-name constants feed both PROJECTION and CREATE_STATEMENT, so
 * renaming a column changes the queries and the table definition together. initContentUri must run
 * before CONTENT_URI_SCOER_TASK is non-null. createTable builds the table in a fresh database, and
 * updateTable creates it during the upgrade from version 1 to 2. The instance fields mirror one
 * row, including a retry counter that increaseRetryCount raises.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.GameDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class ScoreTask {
	public static final String TABLE_SCORE_TASK = "score_task";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_USER_NAME = "user_name";
	public static final String COLUMN_SCORE = "score";
	public static final String COLUMN_LOCATION = "location";
	public static final String COLUMN_LEADERBOARD_ID = "leaderboard_id";
	public static final String COLUMN_RETRY_COUNT = "retry_count";
	public static final String COLUMN_CREATE_DATE = "create_date";
	public static final String COLUMN_LAST_MODIFY = "last_modify";

	/**
	 * Name of the key column, which is the rowid alias declared as integer primary key in
	 * CREATE_STATEMENT.
	 */
	public static final String COLUMM_ID = "_id";
	
	/**
	 * Public and not final, so any caller can change the value of 3 at run time; nothing in this
	 * class reads it.
	 */
	public static int LIMITED_RETRY_COUNT = 3;

	private long _id;
	private String mUserId;
	private String mPlayName;
	private String mLocation;
	private String mLeaderboardId;
	private int mRetryCount;
	private long mCreateDate;
	private long mLastModify;
	private long mScore;

	public long getId() {
		return _id;
	}

	public void setId(long value) {
		this._id = value;
	}

	public int getRetryCount() {
		return mRetryCount;
	}

	public void setRetryCount(int retryCount) {
		this.mRetryCount = retryCount;
	}

	public long getCreateDate() {
		return mCreateDate;
	}

	public void setCreateDate(long mCreateDate) {
		this.mCreateDate = mCreateDate;
	}

	public long getLastModify() {
		return mLastModify;
	}

	public void setLastModify(long mLastModify) {
		this.mLastModify = mLastModify;
	}

	public String getPlayerName() {
		return mPlayName;
	}

	public void setPlayerName(String playName) {
		this.mPlayName = playName;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	public long getScore() {
		return mScore;
	}

	public void setScore(long value) {
		this.mScore = value;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public String getLeaderboardId() {
		return mLeaderboardId;
	}

	public void setLeaderboardId(String leaderboardId) {
		this.mLeaderboardId = leaderboardId;
	}

	/**
	 * The order here fixes the cursor column indexes: 0 is _id, 3 is score, 6 is retry_count and 8
	 * is last_modify.
	 */
	public static final String[] PROJECTION = new String[] { COLUMM_ID,
			COLUMN_USER_ID, COLUMN_USER_NAME, COLUMN_SCORE, COLUMN_LOCATION,
			COLUMN_LEADERBOARD_ID, COLUMN_RETRY_COUNT, COLUMN_CREATE_DATE,
			COLUMN_LAST_MODIFY };

	public final static void initContentUri() {
		CONTENT_URI_SCOER_TASK = Uri.withAppendedPath(
				GameDataProvider.getBaseUri(), TABLE_SCORE_TASK);
	}

	/**
	 * Stays null until initContentUri runs; it is public and mutable, so readers see whatever
	 * value was last assigned.
	 */
	public static Uri CONTENT_URI_SCOER_TASK = null;

	/**
	 * _id is an "integer primary key", the rowid alias, so SQLite assigns it on insert. IF NOT
	 * EXISTS lets both createTable and the upgrade run on a database that already has the table.
	 */
	private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS score_task "
			+ "("
			+ COLUMM_ID
			+ " integer primary key,"
			+ COLUMN_USER_ID
			+ " text,"
			+ COLUMN_USER_NAME
			+ " text,"
			+ COLUMN_SCORE
			+ " long,"
			+ COLUMN_LOCATION
			+ " text,"
			+ COLUMN_LEADERBOARD_ID
			+ " text,"
			+ COLUMN_RETRY_COUNT
			+ " integer,"
			+ COLUMN_CREATE_DATE
			+ " long,"
			+ COLUMN_LAST_MODIFY + " long);";

	public static void createTable(SQLiteDatabase db) {
		if (db == null) {
			throw new IllegalArgumentException("db must not be null");
		}
		db.execSQL(CREATE_STATEMENT);
	}

	/**
	 * Acts only on the exact pair oldVersion 1 and newVersion 2; for example, 1 to 3 or 2 to 3
	 * leaves the schema untouched.
	 */
	public static void updateTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		if (db == null) {
			throw new IllegalArgumentException("db must not null");
		}
		if (1 == oldVersion && newVersion == 2) {
			updateToVersion2(db);
		}
	}

	// The table was introduced in version 2.
	private static void updateToVersion2(SQLiteDatabase db) {
		db.execSQL(CREATE_STATEMENT);
	}

	/**
	 * Changes only the in-memory field; nothing here writes the new count to the table.
	 */
	public void increaseRetryCount() {
		mRetryCount++;
	}

}
