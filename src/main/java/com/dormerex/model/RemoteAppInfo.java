/*
 * Describes an app offered by a remote market: it holds the listing's metadata and counters,
 * defines the SQLite table and column names under which these records are stored, and creates or
 * upgrades that table. A second copy of the same package is folded in through merge, which hands
 * each incoming and current value pair to a StringUtil helper. getBury and getDigs raise the
 * stored counts to those of the extended info when those are larger. Callers must run
 * initContentUri before using the content URI, and creaeTable or updateTable during database
 * setup.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.database.MarketDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.ArrayUtils;
import com.dormerex.util.StringUtil;

import java.util.Date;

@SdkExportModules(SdkModule.None)
public class RemoteAppInfo extends AbstractAppInfo {

    private static final long serialVersionUID = 1982709478440280218L;
    
    /**
     * Cached once because each call to values() returns a fresh array; setSecurityLevel(int)
     * indexes into it by ordinal.
     */
    private static final SecurityLevel[] LEVELS = SecurityLevel.values();

    /**
     * Column names shared by CREATE_STATEMENT, PROJECTION and the sort order; renaming one changes
     * the schema that existing databases were built with.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CATEGORY_ID = "category_id";
    public static final String COLUMN_APP_NAME = "app_name";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_ICON_URL = "icon_url";
    public static final String COLUMN_VERSION_NAME = "version_name";
    public static final String COLUMN_VERSION_CODE = "version_code";
    public static final String COLUMN_PUBLISHER = "publisher";
    public static final String COLUMN_RATING = "rating";
    public static final String COLUMN_LIKE = "like";
    public static final String COLUMN_DISLIKE = "dislike";
    public static final String COLUMN_CREATE_DATE = "create_date";
    public static final String COLUMN_PUBLISH_DATE = "publish_date";
    public static final String COLUMN_CHECK_IN = "check_in";
    public static final String COLUMN_INSTALL_SIZE = "install_size";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_TAGS = "tags";
    public static final String COLUMN_REVIEW = "review";
    public static final String COLUMN_SORT_TYPE = "sort_type";
    public static final String COLUMN_DOWNLOADS = "downloads";
    

    /**
     * Orders query results by highest rating first, yielding the clause "rating DESC".
     */
    public static final String SORT_ORDER_BY_RATING = COLUMN_RATING + " DESC";


    public static final String TABLE_REMOTE_APP = "remote_app_info";
    /**
     * Twenty columns with id as the integer primary key; IF NOT EXISTS lets creaeTable run again
     * on an existing database without error. Adding a column here also needs an ALTER step in
     * updateTable for databases created earlier.
     */
    private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_REMOTE_APP + "("
    + COLUMN_ID + " integer primary key,"
    + COLUMN_CATEGORY_ID + " text,"
    + COLUMN_APP_NAME + " text,"
    + COLUMN_PACKAGE_NAME + " text,"
    + COLUMN_ICON_URL + " text,"
    + COLUMN_VERSION_NAME + " text, "
    + COLUMN_VERSION_CODE + " integer,"
    + COLUMN_PUBLISHER + " text,"
    + COLUMN_RATING + " double,"
    + COLUMN_CHECK_IN + " long, "
    + COLUMN_LIKE + " long,"
    + COLUMN_DISLIKE + " long,"
    + COLUMN_DESCRIPTION + " text, "
    + COLUMN_TAGS +" text,"
    + COLUMN_INSTALL_SIZE + " long,"
    + COLUMN_SORT_TYPE + " text,"
    + COLUMN_REVIEW + " text,"
    + COLUMN_PUBLISH_DATE + " long, "
    + COLUMN_CREATE_DATE + " long,"
    + COLUMN_DOWNLOADS + " text"
    + ");";

    /**
     * Lists the same twenty columns in the same order as CREATE_STATEMENT, so a cursor built from
     * it has columns in table order, e.g. index 0 is id and index 19 is downloads.
     */
    public static final String[] PROJECTION = new String[] {
        COLUMN_ID,COLUMN_CATEGORY_ID,COLUMN_APP_NAME,COLUMN_PACKAGE_NAME,COLUMN_ICON_URL,
        COLUMN_VERSION_NAME,COLUMN_VERSION_CODE,COLUMN_PUBLISHER,COLUMN_RATING,COLUMN_CHECK_IN,
        COLUMN_LIKE,COLUMN_DISLIKE,COLUMN_DESCRIPTION,COLUMN_TAGS,COLUMN_INSTALL_SIZE,
        COLUMN_SORT_TYPE,COLUMN_REVIEW,COLUMN_PUBLISH_DATE,COLUMN_CREATE_DATE,COLUMN_DOWNLOADS};

    private String mAssetId;
    private int mMinSdk;
    private int mMaxSdk;
    private CharSequence mAppName;
    private double mRating;
    private String mCategoryId;
    private long mPublishDate;
    private String mDownloads;
    private String mIconUrl;
    private RemoteAppType mRemoteAppType;
    private String mDescription;
    private long mInstallationSize;
    /**
     * Starts as an empty array so getTags returns no tags rather than null until a setter runs;
     * setTags(String[]) can still store null.
     */
    private String[] mTags = new String[0];
    private String mPublisherName;
    /**
     * Left out of Java serialization, so a deserialized copy returns null from getIcon until
     * setIcon is called again.
     */
    private transient Drawable mIcon;
    private SecurityLevel mSecurityLevel;
    private int mBury;
    private int mDigs;
    private int mHeat;
    private int mInstalls;
    private int mUninstalls;
    private int mUpdates;
    private String mPrice;
    private String mSpecialPrice;
    private long mCheckIns;
    private Date mCreateDate;
    private boolean isUpated;

    /**
     * Stays null until initContentUri runs, so that call must come before any use of this URI.
     */
    public static Uri CONTENT_URI_REMOTE_APP_INFO = null;

    public static final void initContentUri() {
        // Appends the table name as the last path segment of the provider's base URI.
        CONTENT_URI_REMOTE_APP_INFO = Uri.withAppendedPath(MarketDataProvider.getBaseUri(), TABLE_REMOTE_APP);
    }

    /**
     * The package name goes to the superclass; merge later compares it through getPackageName to
     * match two records.
     */
    public RemoteAppInfo(String packageName) {
        super(packageName);
    }

    /**
     * @return the assetId
     */
    public final String getAssetId() {
        return mAssetId;
    }

    /**
     * @param assetId the assetId to set
     */
    public final void setAssetId(String assetId) {
        mAssetId = assetId;
    }

    /**
     * @return the minSdk
     */
    public final int getMinSdk() {
        return mMinSdk;
    }

    /**
     * @return the createDate
     */
    public Date getCreateDate() {
        return mCreateDate;
    }

    /**
     * @param createDate the createDate to set
     */
    public void setCreateDate(Date createDate) {
        mCreateDate = createDate;
    }
    /**
     * @param minSdk the minSdk to set
     */
    public final void setMinSdk(int minSdk) {
        mMinSdk = minSdk;
    }

    /**
     * @return the maxSdk
     */
    public final int getMaxSdk() {
        return mMaxSdk;
    }

    /**
     * @param maxSdk the maxSdk to set
     */
    public final void setMaxSdk(int maxSdk) {
        mMaxSdk = maxSdk;
    }

    @Override
    public CharSequence getAppName() {
        return mAppName;
    }

    public void setAppName(CharSequence appName) {
         mAppName = appName;
    }

    /**
     * @return the rating
     */
    public double getRating() {
        return mRating;
    }

    /**
     * @param rating the rating to set
     */
    public final void setRating(double rating) {
        mRating = rating;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public long getPublishDate() {
        return mPublishDate;
    }

    public void setPublishDate(long publishDate) {
        mPublishDate = publishDate;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public RemoteAppType getRemoteAppType() {
        return mRemoteAppType;
    }
    
    public void setRemoteAppType(RemoteAppType type) {
        mRemoteAppType = type;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * @return the installationSize
     */
    public long getInstallationSize() {
        return mInstallationSize;
    }

    /**
     * @param installationSize the installationSize to set
     */
    public void setInstallationSize(long installationSize) {
        mInstallationSize = installationSize;
    }

    /**
     * @return the tags
     */
    public String[] getTags() {
        return mTags;
    }

    /**
     * @param tags the tags to set
     */
    public void setTags(String[] tags) {
        mTags = tags;
    }

    /**
     * Null or empty input gives an empty array; otherwise the string is split on commas and the
     * pieces are handed to ArrayUtils.normalize. For "a,b," the split yields two pieces, because
     * Java's split drops trailing empty strings.
     */
    public void setTags(String tags) {
        if(TextUtils.isEmpty(tags)) {
            mTags = new String[0];
        }else {
            mTags = ArrayUtils.normalize(tags.split(","));
        }
    }

    public String getPublisherName() {
        return mPublisherName;
    }

    /**
     * @param publisherName the publisherName to set
     */
    public void setPublisherName(String publisherName) {
        mPublisherName = publisherName;
    }
    
    @Override
    public Drawable getIcon() {
        return mIcon;
    }
    
    void setIcon(Drawable icon) {
        mIcon = icon;
    }
    
    /**
     * Null until one of the setSecurityLevel overloads runs or merge supplies a level.
     */
    public SecurityLevel getSecurityLevel() {
        return mSecurityLevel;
    }

    /**
     * @return the bury
     */
    public int getBury() {
        // Returns the larger of the stored bury count and the one from getAppExtendInfo, writing
        // the larger value back so later calls keep it even if the extended info is gone. For a
        // stored 3 and an extended 5 it returns 5 and mBury becomes 5; with null extended info it
        // returns the stored count.
        AppExtendInfo info = getAppExtendInfo();
        int bury = mBury;
        if(info != null && info.getBury() > bury){
            bury = info.getBury();
            mBury = bury;
        }
        return bury;
    }

    /**
     * @return the digs
     */
    public int getDigs() {
        // Same rule as getBury: the larger of the stored and extended digs wins and is kept in
        // mDigs.
        AppExtendInfo info = getAppExtendInfo();
        int digs = mDigs;
        if(info != null && info.getDigs() > digs){
            digs = info.getDigs();
            mDigs = digs;
        }
        return digs;
    }

    /**
     * @return the downloads
     */
    public final String getDownloads() {
        return mDownloads;
    }

    /**
     * @return the heat
     */
    public int getHeat() {
        return mHeat;
    }

    /**
     * @param bury the bury to set
     */
    public void setBury(int bury) {
        mBury = bury;
    }

    /**
     * @param digs the digs to set
     */
    public void setDigs(int digs) {
        mDigs = digs;
    }

    /**
     * @param downloads the downloads to set
     */
    public final void setDownloads(String downloads) {
        mDownloads = downloads;
    }

    /**
     * @param heat the heat to set
     */
    public void setHeat(int heat) {
        mHeat = heat;
    }

    public void setSecurityLevel(SecurityLevel level) {
        mSecurityLevel = level;
    }
    
    /**
     * Maps an ordinal onto SecurityLevel; any value below zero or at or past the number of levels
     * falls back to ordinal 0, so -1 yields the first level rather than an exception.
     */
    public void setSecurityLevel(int level) {
        if (level < 0 || level >= LEVELS.length) {
            level =  0;
        }
        mSecurityLevel = LEVELS[level];
    }

    /**
     * @return the price
     */
    public String getPrice() {
        return mPrice;
    }

    public String getSpecialPrice() {
        return mSpecialPrice;
    }

    /**
     * @param price the price to set
     */
    public void setPrice(String price) {
        mPrice = price;
    }

    public void setSpecialPrice(String specialPrice) {
        mSpecialPrice = specialPrice;
    }

    /**
     * @return the installs
     */
    public int getInstalls() {
        return mInstalls;
    }
    
    /**
     * @return the count of un installs.
     */
    public int getUninstalls() {
        return mUninstalls;
    }
    
    /**
     * @return the count of updates.
     */
    public int getUpdates() {
        return mUpdates;
    }

    /**
     * @param installs the installs to set
     */
    public void setInstalls(int installs) {
        mInstalls = installs;
    }
    
    /**
     * @param uninstalls the un installs to set
     */
    public void setUninstalls(int uninstalls) {
        mUninstalls = uninstalls;
    }
    
    /**
     * @param updates the updates to set
     */
    public void setUpdates(int updates) {
        mUpdates = updates;
    }

    /**
     * @param checkIns the checkins to set
     */
    public void setCheckIns(long checkIns) {
        mCheckIns = checkIns;
    }

    /**
     * @return the checkins
     */
    public long getCheckIns() {
        return mCheckIns;
    }
    
    public String getMarketUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("market://details?id=");
        sb.append(getPackageName());
        return sb.toString();
    }

    /**
     * merge never changes this flag, so each copy keeps its own value.
     */
    public boolean isUpdated() {
        return isUpated;
    }
    
    public void setIsUpdated(boolean isUpdated) {
        isUpated = isUpdated;
    }
    
    public void merge(RemoteAppInfo info){
    	// Merges only when the argument is non-null and names the same package; otherwise nothing
    	// changes and no error is raised.
    	if(null != info && info.getPackageName().equals(getPackageName())){
    		// The superclass fields are merged first; each field below then passes the incoming
    		// value first and the current value second to the StringUtil helper named for its kind
    		// of check, and stores what that helper returns.
    		super.merge(info);
    		mAppName = StringUtil.firstNotEmpty(new CharSequence[]{info.mAppName,mAppName});
    		mAssetId = StringUtil.firstNotEmpty(new String[]{info.mAssetId,mAssetId});
    		mBury = StringUtil.firstPostiveInt(info.mBury, mBury);
    		mCategoryId = StringUtil.firstNotEmpty(new String[]{info.mCategoryId,mCategoryId});
    		mCheckIns = StringUtil.firstPostiveLong(info.mCheckIns, mCheckIns);
    		mCreateDate = StringUtil.firstNotNull(new Date[]{info.mCreateDate,mCreateDate});
    		mDescription = StringUtil.firstNotEmpty(new String[]{info.mDescription,mDescription});
    		mDigs = StringUtil.firstPostiveInt(info.mDigs, mDigs);
    		mDownloads = StringUtil.firstNotEmpty(new String[]{info.mDownloads,mDownloads});
    		mHeat = StringUtil.firstPostiveInt(info.mHeat, mHeat);
    		mIcon = StringUtil.firstNotNull(new Drawable[]{info.mIcon,mIcon});
    		mIconUrl = StringUtil.firstNotEmpty(new String[]{info.mIconUrl,mIconUrl});
    		// The incoming size and install count win only when positive.
    		mInstallationSize = StringUtil.firstPostiveLong(info.mInstallationSize, mInstallationSize);
    		mInstalls = StringUtil.firstPostiveInt(info.mInstalls, mInstalls);
    		mMaxSdk = StringUtil.firstPostiveInt(info.mMaxSdk, mMaxSdk);
    		mMinSdk = StringUtil.firstPostiveInt(info.mMinSdk, mMinSdk);
    		mPrice = StringUtil.firstNotNull(new String[]{info.mPrice,mPrice});
    		mSpecialPrice = StringUtil.firstNotNull(new String[]{info.mSpecialPrice,mSpecialPrice});
    		mPublishDate = StringUtil.firstPostiveLong(info.mPublishDate, mPublishDate);
    		mPublisherName = StringUtil.firstNotEmpty(new String[]{info.mPublisherName,mPublisherName});
    		mRating = StringUtil.firstPostive(info.mRating, mRating);
    		mRemoteAppType = StringUtil.firstNotNull(new RemoteAppType[]{info.mRemoteAppType,mRemoteAppType});
    		mSecurityLevel = StringUtil.firstNotNull(new SecurityLevel[]{info.mSecurityLevel,mSecurityLevel});
    		mTags = StringUtil.firstNotNull(new String[][]{info.mTags,mTags});
    		mUninstalls = StringUtil.firstPostiveInt(info.mUninstalls, mUninstalls);
    		mUpdates = StringUtil.firstPostiveInt(info.mUpdates, mUpdates);
    	}
    }

    /**
     * Throws IllegalArgumentException on a null database; otherwise runs CREATE_STATEMENT.
     */
    public static void creaeTable(SQLiteDatabase db){
        if(null == db) throw new IllegalArgumentException("db must not be null");
        db.execSQL(CREATE_STATEMENT);
    }
    
    /**
     * Acts only on an upgrade to version 3 from version 1 or 2, adding the downloads column; any
     * other pair of versions, such as 1 to 4 or 3 to 3, leaves the table as it is.
     */
    public static void updateTable(SQLiteDatabase db,final int oldVersion, final int newVersion){
    	if(null == db ) throw new IllegalArgumentException("db must not null");
        // Versions 1 and 2 lack the downloads column added in version 3
        if(3 == newVersion){
            if(1 == oldVersion){
                updateToNewVersion(db);
            }else if(2 == oldVersion){
                updateToNewVersion(db);
            }
        }
    }
    
    private static void updateToNewVersion(SQLiteDatabase db) {
		// Adds downloads as a text column; it must run at most once per database, since SQLite
		// rejects adding a column that already exists.
		db.execSQL("ALTER TABLE " + TABLE_REMOTE_APP + " ADD " + COLUMN_DOWNLOADS + " text;");
    }
}
