/*
 * Models one badge both as a row of the badge table and as a serializable object. The column
 * constants feed PROJECTION, CREATE_STATEMENT and DEFAULT_SORT_ORDER. initContentUri builds
 * CONTENT_URI_BADGE from the Tapler data provider's base URI and must run before that field is
 * non-null. createTable creates the current thirteen-column layout, while updateTable brings
 * tables from versions 1 to 3 up to version 4 by adding the secret and lock columns. Identity
 * rests on the id alone: equals and hashCode ignore every other field.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dormerex.database.TaplerDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;

@SdkExportModules(SdkModule.None)
public class TaplerBadge implements Serializable {
    public static final String TABLE_BADGE = "badge";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_ICON_URL = "icon_url";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIOTION = "description";
    public static final String COLUMN_PUBLISH_DATE = "publish_date";
    public static final String COLUMN_LAST_MODIFY = "last_modify";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_RARE = "rare";
    public static final String COLUMN_SECRET = "secret";
    public static final String COLUMN_LOCK = "lock";
    public static final String COLUMN_BADGE_TYPE = "badge_type";
    public static final String COLUMN_CREATE_DATE = "create_date";

    /**
     * Used as a query sort order, this lists the most recently created badges first.
     */
    public static final String DEFAULT_SORT_ORDER = COLUMN_CREATE_DATE + " DESC";

    private static final long serialVersionUID = 6254924176401678147L;

    /**
     * Cursor column indexes follow this order, which matches the table's column order: 0 is id, 9
     * is badge_type and 12 is lock.
     */
    public static final String[] PROJECTION = new String[] { COLUMN_ID, COLUMN_ICON, COLUMN_ICON_URL, COLUMN_TITLE,
            COLUMN_DESCRIOTION, COLUMN_PUBLISH_DATE, COLUMN_LAST_MODIFY, COLUMN_PACKAGE_NAME, COLUMN_RARE,
            COLUMN_BADGE_TYPE, COLUMN_CREATE_DATE, COLUMN_SECRET, COLUMN_LOCK
            };

    public final static void initContentUri() {
        CONTENT_URI_BADGE = Uri.withAppendedPath(TaplerDataProvider.getBaseUri(), TABLE_BADGE);
    }

    /**
     * Null until initContentUri runs.
     */
    public static Uri CONTENT_URI_BADGE = null;

    /**
     * The key is declared long rather than integer, so it is not SQLite's rowid alias and SQLite
     * does not generate it; each insert must supply the id. SQLite has no boolean type, so rare,
     * secret and lock hold numeric values.
     */
    private static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_BADGE + " (" + COLUMN_ID + " long primary key,"
            + COLUMN_ICON + " blob ," + COLUMN_ICON_URL + " text," + COLUMN_TITLE + " text," + COLUMN_DESCRIOTION
            + " text," + COLUMN_PUBLISH_DATE + " long," + COLUMN_LAST_MODIFY + " long," + COLUMN_PACKAGE_NAME
            + " text," + COLUMN_RARE + " boolean," + COLUMN_BADGE_TYPE + " text," + COLUMN_CREATE_DATE + " long,"+COLUMN_SECRET+" boolean,"+COLUMN_LOCK+" boolean);";

    /**
     * Uses a plain CREATE TABLE, so call it only when the table is absent; otherwise execSQL
     * throws SQLException.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            throw new IllegalArgumentException("db must be null");
        }
        db.execSQL(CREATE_STATEMENT);
    }

    /**
     * Runs the same two ALTER statements when the start version is 1, 2 or 3 and the target is 4.
     * For example, 2 to 4 adds secret and lock, while 2 to 3 or 4 to 5 changes nothing.
     */
    public static void updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (db == null) {
            throw new IllegalArgumentException("db must not null");
        }
        if (1 == oldVersion && newVersion == 4) {
            updateToNewVersion(db);
        } else if (2 == oldVersion && newVersion == 4) {
            updateToNewVersion(db);
        } else if (3 == oldVersion && newVersion == 4) {
            updateToNewVersion(db);
        }
    }

    // Adds the secret and lock columns to older tables.
    private static void updateToNewVersion(SQLiteDatabase db) {
        // Each ALTER adds one column, and existing rows get NULL in it. SQLite rejects adding a
        // column that already exists, so this must run only on tables created before these
        // columns.
        db.execSQL("ALTER TABLE " + TABLE_BADGE + " ADD " + COLUMN_SECRET + " boolean;");
        db.execSQL("ALTER TABLE " + TABLE_BADGE + " ADD " + COLUMN_LOCK + " boolean;");
    }

    private long mCreateDate;
    private long mLastModified;

    public long getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(long createDate) {
        this.mCreateDate = createDate;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(long lastModified) {
        this.mLastModified = lastModified;
    }

    private long mId;
    private String mTitle;
    private String mDescription;
    /**
     * Marked transient, so a deserialized badge has a null icon until setIcon is called again.
     */
    private transient Drawable mIcon;
    private String mIconUrl;

    private String mRelateApplicationPackageName;

    private boolean mRare;
    private boolean mSecret;
    /**
     * Defaults to None, so getType returns null only after setType(null).
     */
    private TaplerBadgeType mType = TaplerBadgeType.None;

    private long mPublishDate;

    public final long getPublishDate() {
        return mPublishDate;
    }

    public final void setPublishDate(long creationDate) {
        this.mPublishDate = creationDate;
    }

    public final long getId() {
        return mId;
    }

    public final void setId(long badgeId) {
        this.mId = badgeId;
    }

    public final Drawable getIcon() {
        return mIcon;
    }

    public final void setIcon(Drawable icon) {
        this.mIcon = icon;
    }

    public final String getIconUrl() {
        return mIconUrl;
    }

    public final void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public final String getTitle() {
        return mTitle;
    }

    public final void setTitle(String title) {
        this.mTitle = title;
    }

    public final String getDescription() {
        return mDescription;
    }

    public final void setDescription(String description) {
        this.mDescription = description;
    }

    public final String getRelateApplicationPackageName() {
        return mRelateApplicationPackageName;
    }

    public final void setRelateApplicationPackageName(String relateApplicationPackageName) {
        this.mRelateApplicationPackageName = relateApplicationPackageName;
    }

    public final boolean isRare() {
        return mRare;
    }

    public boolean isSecret() {
        return mSecret;
    }

    public final void setRare(boolean rare) {
        this.mRare = rare;
    }

    public void setSecret(boolean secret) {
        this.mSecret = secret;
    }

    public final TaplerBadgeType getType() {
        return mType;
    }

    public final void setType(TaplerBadgeType type) {
        this.mType = type;
    }
    
    private boolean mLock;
    
    public void setLock(boolean lock){
        mLock = lock;
    }
    
    public boolean isLock(){
        return mLock;
    }

    /**
     * Returns the title, or null if none was set.
     */
    @Override
    public String toString() {
        return mTitle;
    }

    /**
     * Keeps the low 32 bits of the id, which stays consistent with equals because equal ids always
     * hash alike; for example, id 5 gives 5. Ids that differ by 2^32 share a hash, but equals
     * still tells them apart.
     */
    @Override
    public int hashCode() {
        return (int) mId;
    }

    /**
     * Any TaplerBadge, subclasses included, with the same id counts as equal whatever its title,
     * icon or flags. Null and objects of other types give false.
     */
    @Override
    public boolean equals(Object o) {
        boolean flag = false;

        if (o == null) {
            flag = false;
        } else if (o instanceof TaplerBadge) {
            TaplerBadge other = (TaplerBadge) o;

            if (other.getId() == mId) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            flag = false;
        }

        return flag;
    }

}
