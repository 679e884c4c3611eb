/*
 * Describes per-package usage records (version, CPU and memory figures, launch, install and
 * uninstall counts, sizes and dates) and the app_behavior SQLite table that stores them. Static
 * members supply the table schema, column names and content URIs built from MarketDataProvider's
 * base URI. Each instance is a mutable bean whose package name is fixed at construction. Counters
 * change only in memory, and nothing in this class writes an instance to the table.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.MarketDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.Date;

@SdkExportModules(SdkModule.None)
public class LocalAppBehavior {

	/**
	 * Stays null until initContentUri runs, so that call must come before any use of this URI.
	 */
	public static Uri CONTENT_URI_APP_BEHAVIOR = null;

	public static final String TABLE_APP_BEHAVIOR = "app_behavior";

	public static final String COLUMN_ID = "id";

	public static final String COLUMN_PACKAGE_NAME = "package_name";

	public static final String COLUMN_APP_NAME = "app_name";

	public static final String COLUMN_VERSION_CODE = "version_code";

	public static final String COLUMN_VERSION_NAME = "version_name";

	public static final String COLUMN_CPU_USAGE = "cpu_usage";

	public static final String COLUMN_MEMORY_USAGE = "memory_usag";

	public static final String COLUMN_LAUNCH_COUNT = "launch_count";

	public static final String COLUMN_INSTALL_COUNT = "install_count";

	public static final String COLUMN_UNINSTALL_COUNT = "uninstall_count";

	public static final String COLUMN_APK_SIZE = "apk_size";

	public static final String COLUMN_INSTALL_SIZE = "install_size";

	public static final String COLUMN_LAST_MODIFY = "last_modify";

	public static final String COLUMN_INSTALL_DATE = "install_date";

	/**
	 * Lacks IF NOT EXISTS, so running it against a database that already has the table throws.
	 * Columns typed long get SQLite's NUMERIC affinity, because the type name contains none of the
	 * recognised type keywords.
	 */
	private static String CREATE_STATEMENT = "CREATE TABLE " + TABLE_APP_BEHAVIOR + " (" +

						COLUMN_ID + " integer primary key autoincrement ," +

						COLUMN_PACKAGE_NAME + " text," +

						COLUMN_APP_NAME + " text," +

						COLUMN_VERSION_CODE + " integer," +

						COLUMN_VERSION_NAME + " text," +

						COLUMN_CPU_USAGE + " integer ," +

						COLUMN_MEMORY_USAGE + " long," +

						COLUMN_LAUNCH_COUNT + " integer," +

						COLUMN_INSTALL_COUNT + " integer,"  +

						COLUMN_UNINSTALL_COUNT + " integer," +

						COLUMN_APK_SIZE + " long," +

						COLUMN_INSTALL_SIZE + " long," +

						COLUMN_LAST_MODIFY + " long, " +
						
						COLUMN_INSTALL_DATE + " long);";

	/**
	 * appendLimit replaces the # with a number: a limit of 20 gives base/app_behavior/limit/20.
	 */
	public static final String LIMIT_APP_BEHAVIOR = "app_behavior/limit/#";

	/**
	 * Instance field, so each object gets its own array; its 14 columns follow the order of
	 * CREATE_STATEMENT.
	 */
	public String[] PROJECTION = {

	COLUMN_ID,

	COLUMN_PACKAGE_NAME,

	COLUMN_APP_NAME,

	COLUMN_VERSION_CODE,

	COLUMN_VERSION_NAME,

	COLUMN_CPU_USAGE,

	COLUMN_MEMORY_USAGE,

	COLUMN_LAUNCH_COUNT,

	COLUMN_INSTALL_COUNT,

	COLUMN_UNINSTALL_COUNT,

	COLUMN_APK_SIZE,

	COLUMN_INSTALL_SIZE,

	COLUMN_LAST_MODIFY,

	COLUMN_INSTALL_DATE

	};

	public static final void initContentUri() {

		// Rebuilds the URI from whatever getBaseUri returns at this moment, so calling it again
		// picks up a changed base.
		CONTENT_URI_APP_BEHAVIOR = Uri.withAppendedPath(MarketDataProvider.getBaseUri(), TABLE_APP_BEHAVIOR);

	}

	public static Uri appendLimit(int limit) {

		return Uri.withAppendedPath(MarketDataProvider.getBaseUri(), LIMIT_APP_BEHAVIOR.replace("#", String.valueOf(limit)));

	}

	/**
	 * Row id; it stays 0 until setId, because the table's autoincrement key is assigned by SQLite
	 * on insert.
	 */
	private long mId;

	/** AppName */
	private String mAppName;

	/** Device Id */
	private String mDeviceId;

	/** Version Code */
	private int mVersionCode;

	/** Version Name */
	private String mVersionName;

	/** CPU usage */
	private int mCPUUsage;

	/** Memory usage */
	private long mMemoryUsage;

	/** Launch count */
	private int mLaunchCount;

	/** Install count */
	private int mInstallCount;

	/** Uninstall count */
	private int mUninstallCount;

	/** Application size */
	private long mApkSize;

	/** Application space needed */
	private long mDataSize;

	/** Install size */
	private long mInstallSize;

	/** Last modify */
	private Date mLastModify;

	/** Label install date */
	private Date mInstallDate;

	/** PackageName */
	private final String mPackageName;

	/**
	 * Only the package name is fixed; counters start at 0, and strings and dates start at null.
	 */
	public LocalAppBehavior(String packageName) {

		this.mPackageName = packageName;

	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String appName) {
		mAppName = appName;
	}

	public String getVersionName() {

		return mVersionName;

	}

	public void setVersionName(String versionName) {

		mVersionName = versionName;

	}

	/**
	 * Counter increments stay in memory; an int incremented past Integer.MAX_VALUE wraps to a
	 * negative value.
	 */
	public void increaseInstallCount() {

		mInstallCount++;

	}

	public void increaseUninstallCount() {

		mUninstallCount++;

	}

	public void increaseLaunchCount() {

		mLaunchCount++;

	}

	public int getVersionCode() {

		return mVersionCode;

	}

	public void setVersionCode(int versionCode) {

		mVersionCode = versionCode;

	}

	public long getApkSize() {

		return mApkSize;

	}

	public void setApkSize(long apkSize) {

		mApkSize = apkSize;

	}

	public long getInstallSize() {

		return mInstallSize;

	}

	public void setInstallSize(long installSize) {

		mInstallSize = installSize;

	}

	public Date getLastModify() {

		return mLastModify;

	}

	/**
	 * Takes epoch milliseconds and wraps them in a new Date; for example, 0 gives the epoch
	 * itself.
	 */
	public void setLastModify(long lastModify) {

		mLastModify = new Date(lastModify);

	}

	/**
	 * Keeps the caller's Date object as is, so later changes to it show through this getter.
	 */
	public void setLastModify(Date lastModify) {

		mLastModify = lastModify;

	}

	public long getDataSize() {

		return mDataSize;

	}

	public void setDataSize(long dataSize) {

		mDataSize = dataSize;

	}

	public Date getInstallDate() {

		return mInstallDate;

	}

	/**
	 * Same long-to-Date conversion as setLastModify.
	 */
	public void setInstallDate(long installDate) {

		mInstallDate = new Date(installDate);

	}

	public void setInstallDate(Date installDate) {

		mInstallDate = installDate;

	}

	public int getCPUUsage() {

		return mCPUUsage;

	}

	public void setCPUUsage(int usage) {

		mCPUUsage = usage;

	}

	public long getMemoryUsage() {

		return mMemoryUsage;

	}

	public void setMemoryUsage(long memoryUsage) {

		mMemoryUsage = memoryUsage;

	}

	public int getLaunchCount() {

		return mLaunchCount;

	}

	public void setLaunchCount(int launchCount) {

		mLaunchCount = launchCount;

	}

	public int getInstallCount() {

		return mInstallCount;

	}

	public void setInstallCount(int installCount) {

		mInstallCount = installCount;

	}

	public int getUninstallCount() {

		return mUninstallCount;

	}

	public void setUninstallCount(int uninstallCount) {

		mUninstallCount = uninstallCount;

	}

	public String getDeviceId() {

		return mDeviceId;

	}

	/**
	 * Device id has no column in this table's schema, so it exists only on the object.
	 */
	public void setDeviceId(String deviceId) {

		mDeviceId = deviceId;

	}

	public String getPackageName() {

		return mPackageName;

	}

	/**
	 * Rejects a null database before any SQL runs, then creates the table.
	 */
	public static void createTable(SQLiteDatabase db) {

		if (db == null) {

			throw new IllegalArgumentException("db must not be null");

		}

		db.execSQL(CREATE_STATEMENT);

	}

}
