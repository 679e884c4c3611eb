/*
 * Represents one installed package as an app-info model backed by PackageManager data, and owns
 * the installed_app SQLite table schema plus its upgrade step. Construction from a PackageInfo
 * reads the APK file and data folder to fill size and date fields. The label and icon load either
 * synchronously or through LoadLabelIconTask and the shared LabelIcon cache. Static helpers answer
 * installed and updatable checks against the system, and updateLastLaunchTime writes the object
 * back through MarketDataManager.
 */
package com.dormerex.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.database.MarketDataManager;
import com.dormerex.database.MarketDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.FileSystemUtil;

import java.io.File;
import java.util.Date;

@SdkExportModules(SdkModule.None)
public class LocalAppInfo extends AbstractAppInfo {

	/**
	 * Check whether a package is installed
	 * 
	 * @param context
	 * @param packageName
	 * @return true if the package is installed
	 */
	public static boolean isApplicationInstalled(Context context, String packageName) {
		// Empty or null names return false before the context is checked, and a null context with
		// a real name throws. Any package found with flags 0 returns true.
		if (!TextUtils.isEmpty(packageName)) {
			if (context == null) {
				throw new IllegalArgumentException("context may not be null.");
			}
			try {
				context.getPackageManager().getPackageInfo(packageName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return false;
	}
	
	/**
	 * True only when the package is installed with a strictly lower version code: installed 5
	 * checked against 6 gives true, against 5 gives false, and an absent package gives false.
	 */
	public static boolean isApplicationUpdatable(Context context, String packageName, int versionCode){
		if (!TextUtils.isEmpty(packageName)) {
			if (context == null) {
				throw new IllegalArgumentException("context may not be null.");
			}
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				if (packageInfo.versionCode < versionCode){
					return true;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return false;
	}

	private static final long serialVersionUID = -4371231902640707368L;

	public static final String TABLE_INSTALLED_APP = "installed_app";

	public static final String COLUMN_PACKAGE_NAME = "package_name";

	public static final String COLUMN_APP_NAME = "app_name";

	public static final String COLUMN_ICON = "icon";

	public static final String COLUMN_VERSION_NAME = "version_name";

	public static final String COLUMN_VERSION_CODE = "version_code";

	public static final String COLUMN_APK_SIZE = "apk_size";

	public static final String COLUMN_INSTALL_DATE = "install_date";

	public static final String COLUMN_INSTALL_SIZE = "install_size";

	public static final String COLUMN_SECURITY_LEVEL = "security_level";
	
	public static final String COLUMN_CREATE_DATE = "create_date";
	
	public static final String COLUMN_LAST_LAUNCH_TIME = "last_launch_time";
	
	public static final String COLUMN_UPDATE = "app_update";  //用来标记此app是否已经添加至更新列表中

	/**
	 * Package name is the primary key, so the table holds one row per package; IF NOT EXISTS lets
	 * repeated calls pass without error.
	 */
	private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_INSTALLED_APP + "(" + 
						COLUMN_PACKAGE_NAME + " text primary key,"	+ 
						COLUMN_APP_NAME	+ " text,"	+ 
						COLUMN_ICON	+ " blob," + 
						COLUMN_VERSION_NAME	+ " text," + 
						COLUMN_VERSION_CODE	+ " integer," + 
						COLUMN_APK_SIZE	+ " long," + 
						COLUMN_INSTALL_DATE	+ " long," + 
						COLUMN_INSTALL_SIZE	+ " long, " +
						COLUMN_SECURITY_LEVEL + " text, " +
						COLUMN_CREATE_DATE + " long, " + 
						COLUMN_LAST_LAUNCH_TIME + " long," +
						COLUMN_UPDATE + " boolean);";
	
	public static final String SORT_BY_APP_NAME = COLUMN_APP_NAME + " ASC";

	public static Uri CONTENT_URI_INSTALLED_APP = null;

	/**
	 * Column order matches CREATE_STATEMENT, with twelve entries.
	 */
	public static final String[] PROJECTION = {

		COLUMN_PACKAGE_NAME,

		COLUMN_APP_NAME,

		COLUMN_ICON,

		COLUMN_VERSION_NAME,

		COLUMN_VERSION_CODE,

		COLUMN_APK_SIZE,

		COLUMN_INSTALL_DATE,

		COLUMN_INSTALL_SIZE,

		COLUMN_SECURITY_LEVEL,
		
		COLUMN_CREATE_DATE,
		
		COLUMN_LAST_LAUNCH_TIME,
		
		COLUMN_UPDATE

	};

	public static final void initContentUri() {

		CONTENT_URI_INSTALLED_APP = Uri.withAppendedPath(MarketDataProvider.getBaseUri(), TABLE_INSTALLED_APP);

	}

	public static final LocalAppInfo createLocalAppInfo(PackageInfo packageInfo) {

		if (packageInfo == null) {

			throw new IllegalArgumentException("packageInfo may not be null.");

		}
		
		return new LocalAppInfo(packageInfo);

	}

	/**
	 * Both stay null when the object is built from a bare package name or when the lookup failed;
	 * exists() reports that state.
	 */
	private PackageInfo mPackageInfo;

	private ApplicationInfo mApplicationInfo;

	private long mApkSize;
	
	private long mInstallSize;
	
	private Date mInstallDate;
	
	private Date mCreatDate;

	/**
	 * Transient, so Java serialization drops the icon and a deserialized copy needs it reloaded.
	 */
	private transient Drawable mIcon;

	private CharSequence mAppName;

	private boolean isChecked;

	private SecurityLevel mSecurityLevel;
	
	private Date mLastLaunchTime;
	
	private boolean mUpdate;//用来标记此app是否已经添加至更新列表中
	
	private File mApkFile;
	private File mDataFolder;
	
	/**
	 * packageInfo is dereferenced before any check, so a null argument throws
	 * NullPointerException; createLocalAppInfo rejects null with IllegalArgumentException instead.
	 */
	public LocalAppInfo(PackageInfo packageInfo) {

		super(packageInfo.packageName);
		initLocalAppInfo(packageInfo);

	}

	public LocalAppInfo(String packageName, PackageManager pm) {

		super(packageName);
		try {
			// With flags 0, Android leaves requestedPermissions and signatures null. If the
			// package is missing, the stack trace is printed and the object keeps no package info,
			// so exists() is false.
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			initLocalAppInfo(packageInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	public LocalAppInfo(String packageName) {

		super(packageName);

	}

	public final boolean exists() {

		return mPackageInfo != null && mApplicationInfo != null;

	}


	/**
	 * Size and date come from the APK file: the install date is its last-modified time, and the
	 * install size is the data folder size plus the APK length. For example, 3 MB of data and a 10
	 * MB APK give 13 MB. Both figures are taken once here.
	 */
	private void initLocalAppInfo(PackageInfo packageInfo) {
		this.mPackageInfo = packageInfo;
		this.mApplicationInfo = packageInfo.applicationInfo;

		if(!TextUtils.isEmpty(mApplicationInfo.sourceDir)){
			mApkFile =  new File(mApplicationInfo.sourceDir);
			mApkSize = mApkFile.length();
			// File.length and lastModified return 0 for a missing file, giving size 0 and an epoch
			// date.
			mInstallDate = new Date(mApkFile.lastModified());
		}
		
		if(!TextUtils.isEmpty(mApplicationInfo.dataDir)){
			mDataFolder = new File(mApplicationInfo.dataDir);
		}
		if(mDataFolder!=null && mApkFile!=null){
			mInstallSize = FileSystemUtil.computeFolderSize(mDataFolder) + mApkFile.length();
		}
		
		setVersionCode(packageInfo.versionCode);
		setVersionName(packageInfo.versionName);
	}
	
	public SecurityLevel getSecurityLevel() {

		return mSecurityLevel;

	}

	public void setSecurityLevel(SecurityLevel securityLevel) {

		mSecurityLevel = securityLevel;

	}

	/**
	 * Make sure packageManager is not null
	 * 
	 * @param pm
	 */
	public final void loadNameAndIconAsync(PackageManager pm) {

		// A cache hit fills name and icon at once. Otherwise a task runs and its results arrive
		// later through setAppName and setIcon on the main thread, so getAppName and getIcon
		// return earlier values until then.
		LabelIcon labelIcon = LabelIcon.get(this.getPackageName());

		if (labelIcon != null) {

			this.mAppName = labelIcon.label;
			this.mIcon = labelIcon.icon;

		} else {

			LoadLabelIconTask task = LoadLabelIconTask.get(pm, this);

			if (task != null) {

				task.execute();

			}

		}

	}

	public Date getLastLaunchTime() {

		return mLastLaunchTime;

	}

	public void setLastLaunchTime(Date lastLaunchTime) {

		mLastLaunchTime = lastLaunchTime;

	}

	/**
	 * Loads on the calling thread and does not fill the LabelIcon cache; without application info
	 * it leaves name and icon unchanged.
	 */
	public final void loadNameAndIconSync(PackageManager pm) {

		// It maybe install from apk file and we can not get packageInfo
		// success & may be the apk file is deleted!
		ApplicationInfo app = mApplicationInfo;

		if (app != null) {

			mAppName = app.loadLabel(pm);
			mIcon = app.loadIcon(pm);

		}

	}

	/**
	 * Get application size
	 * 
	 * @return
	 */
	public long getApkSize() {
		// Re-reads the APK length on every call, overwriting any value from setApkSize; with no
		// APK file it gives 0.
		if(mApkFile != null){
			mApkSize = mApkFile.length();
		}else{
			mApkSize = 0;
		}
		return mApkSize;
	}

	public void setApkSize(long apkSize) {
		mApkSize = apkSize;
	}

	/**
	 * @return application size + data size
	 */
	public final long getInstallSize() {
		// Returns the figure computed at construction or set later; it is not recomputed.
		return mInstallSize;
	}
	
	public Date getCreatDate() {
		return mCreatDate;
	}
	
	public void setCreatDate(Date creatDate) {
		mCreatDate = creatDate;
	}

	public void setInstallSize(long installSize) {
		mInstallSize = installSize;
	}

	/**
	 * @return Get the last modified time of an app
	 */
	public final Date getInstallDate() {
		return mInstallDate;
	}
	
	public void setInstallDate(Date installDate) {
		mInstallDate = installDate;
	}

	/**
	 * @return data size
	 */
	public long getDataSize() {
		// Walks the data folder on each call instead of caching the result.
		return FileSystemUtil.computeFolderSize(mDataFolder);
	}

	@Override
	public final CharSequence getAppName() {
		return this.mAppName;
	}

	@Override
	public final Drawable getIcon() {
		return this.mIcon;
	}

	public final PackageInfo getPackageInfo() {
		return this.mPackageInfo;
	}

	public final ApplicationInfo getApplicationInfo() {
		return this.mApplicationInfo;
	}

	public void setIcon(Drawable icon) {

		mIcon = icon;

	}

	public void setAppName(CharSequence name) {

		mAppName = name;

	}

	/**
	 * These three read mPackageInfo directly, so they need exists() to be true.
	 */
	public String[] getRequestPermission() {

		return mPackageInfo.requestedPermissions;

	}

	public String getShareUserId() {

		return mPackageInfo.sharedUserId;

	}

	public Signature[] getSignatures() {

		return mPackageInfo.signatures;

	}

	public boolean isChecked() {

		return isChecked;

	}

	public void setChecked(boolean isChecked) {

		this.isChecked = isChecked;

	}

	public void setUpdate(boolean updated){
		mUpdate = updated;
	}
	
	public boolean isUpdate(){
		return mUpdate;
	}
	
	
	/**
	 * Stamps the current time, then updates the stored row if the manager reports one exists, or
	 * inserts a new one otherwise.
	 */
	public void updateLastLaunchTime() {
		setLastLaunchTime(new Date());
		MarketDataManager dataManager = MarketDataManager.getInstance();
		boolean isExist = dataManager
				.isInstallAppExist(this);
		if (isExist) {
			dataManager.updateInstalledApp(this);
		} else {
			dataManager.insertInstlledApp(this);
		}
	}

	public static void createTable(SQLiteDatabase db) {

		if (db == null) {

			throw new IllegalArgumentException("db must not be null");

		}

		db.execSQL(CREATE_STATEMENT);

	}

	/**
	 * COLUMN_UPDATE: 只针对旧数据库的更新，增加一个字段，用来标记app是否已经添加至更新列表中
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	public static void updateTable(SQLiteDatabase db, int oldVersion, int newVersion){
		if (db == null) {
			throw new IllegalArgumentException("db must not null");
		}
		// Only upgrades from 1 or 2 to 3 add the column; any other pair, such as 1 to 2, changes
		// nothing.
		if (1 == oldVersion && 3 == newVersion){
			updateToNewVersion(db);
		}else if (2 == oldVersion && 3== newVersion){
			updateToNewVersion(db);
		}
	}
	private static void updateToNewVersion(SQLiteDatabase db){
		// SQLite rejects adding a column that already exists, so this must run once per database.
		db.execSQL("ALTER TABLE " + TABLE_INSTALLED_APP + " ADD " + COLUMN_UPDATE+ " boolean;");
	}
	
	/**
	 * Skips the cache and throws NameNotFoundException when the package is not installed.
	 */
	static public Drawable loadAppIcon(Context context,String packageName) throws PackageManager.NameNotFoundException{
		PackageManager pm = context.getPackageManager();
		ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
		return applicationInfo.loadIcon(pm);
	}
}
