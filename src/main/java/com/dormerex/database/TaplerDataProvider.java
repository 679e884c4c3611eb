package com.dormerex.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * The export annotation here matches the one on the package and on the other classes in this
 * program.
 */
@SdkExportModules(SdkModule.None)
public class TaplerDataProvider extends ContentProvider {

    private static final String DB_NAME = "square.db";
    private static final int DB_VERSION = 4;

    public static final String CONTENT_TYPE_TAPLER_ACCOUNT = "vnd.android.cursor.item/vnd.mobotap.android.tapleraccount";
    public static final String CONTENT_TYPE_BADGE = "vnd.android.cursor.item/vnd.mobotap.android.badge";

    private static final int CODE_TAPLER_ACCOUNT = 6;
    private static final int CODE_BADGE = 9;

    protected static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static String AUTHORITY = "com.dormerex.square";
    private static Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Call this before the provider serves any request. URI_MATCHER is filled only here, so until
     * then every URI matches nothing and each operation throws. Calling it again with a new
     * authority adds further matcher entries; it does not remove the old ones.
     */
    public static void init(String authority) {
        AUTHORITY = authority;
        // The authority and BASE_URI are set before the model classes' initContentUri calls run.
        BASE_URI = Uri.parse("content://" + AUTHORITY);
        configureUriMatcher();

        TaplerBadge.initContentUri();
        TaplerOwner.initContentUri();
    }

    /**
     * Get the authority of the content provided.
     * 
     * @return the authority.
     */
    public static String getAuthority() {
        return AUTHORITY;
    }

    /**
     * Get the content URI shared by all of the content providers.
     * 
     * @return the URI that should be used as the basis for creating individual object URIs.
     */
    public static Uri getBaseUri() {
        return BASE_URI;
    }

    /**
     * The paths registered here are the same strings the CRUD switches use as table names.
     */
    protected static void configureUriMatcher() {
        URI_MATCHER.addURI(AUTHORITY, "tapler_account", CODE_TAPLER_ACCOUNT);
        URI_MATCHER.addURI(AUTHORITY, "badge", CODE_BADGE);
    }

    /**
     * Assigned only in onCreate and stays null until the system creates the provider.
     */
    private MoboTapSQLOpenHelper mSQLOpenHelper;

    public TaplerDataProvider() {}

    @Override
    public boolean onCreate() {
        mSQLOpenHelper = new MoboTapSQLOpenHelper(getContext());
        return true;
    }

    /**
     * Get a SQLiteDatabase that allows insert, query, update, and delete operations.
     * 
     * @return an SQLiteDatabase.
     * @see SQLiteOpenHelper
     */
    private SQLiteDatabase getWritableDatabase() {
        // Fails fast with a clear message if called before onCreate has created the helper.
        if (mSQLOpenHelper == null) {
            throw new IllegalStateException("Database is not created yet.");
        }
        return mSQLOpenHelper.getWritableDatabase();
    }

    /**
     * Get a SQLiteDatabase that allows only query operations.
     * 
     * @return an SQLiteDatabase.
     * @see SQLiteOpenHelper
     */
    private SQLiteDatabase getReadableDatabase() {
        if (mSQLOpenHelper == null) {
            throw new IllegalStateException("Database is not created yet.");
        }
        return mSQLOpenHelper.getReadableDatabase();
    }

    protected void throwUnknownUriException(Uri uri) {
        throw new IllegalArgumentException("Unknown URI : " + uri);
    }

    /**
     * Observers of BASE_URI are always told about any change. The specific URI is notified as
     * well, unless it is BASE_URI itself, which avoids a second identical notification.
     */
    protected void notifyChange(Uri uri) {
        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(BASE_URI, null); // notify all change.
        if (!uri.equals(BASE_URI)) {
            cr.notifyChange(uri, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        // The default branch always throws, so this empty string is never returned.
        String type = "";
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case CODE_TAPLER_ACCOUNT:
                type = CONTENT_TYPE_TAPLER_ACCOUNT;
                break;
            case CODE_BADGE:
                type = CONTENT_TYPE_BADGE;
                break;
            default:
                throwUnknownUriException(uri);
                break;
        }
        return type;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        SQLiteDatabase database = mSQLOpenHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        String table;
        switch (match) {
            case CODE_TAPLER_ACCOUNT:
                table = "tapler_account";
                break;
            case CODE_BADGE:
                table = "badge";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Returns the number of rows removed. A null selection deletes every row in the table.
        result = database.delete(table, selection, selectionArgs);
        if (result > 0) {
            notifyChange(uri);
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase database = getWritableDatabase();
        // The default branch throws, so the empty table name never reaches insert.
        String table = "";
        switch (match) {
            case CODE_TAPLER_ACCOUNT:
                table = "tapler_account";
                break;
            case CODE_BADGE:
                table = "badge";
                break;
            default:
                throwUnknownUriException(uri);
                break;
        }
        // SQLiteDatabase.insert returns -1 on failure. In that case nothing is notified and null
        // is returned.
        long id = database.insert(table, null, values);
        if (id > 0) {
            resultUri = ContentUris.withAppendedId(BASE_URI, id);
            notifyChange(resultUri);
        }
        return resultUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase database = getReadableDatabase();
        String table = "";
        switch (match) {
            case CODE_TAPLER_ACCOUNT:
                table = "tapler_account";
                break;
            case CODE_BADGE:
                table = "badge";
                break;
            default:
                throwUnknownUriException(uri);
                break;
        }
        // There is no grouping or having clause. The caller owns the returned cursor and must
        // close it.
        return database.query(table, projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase database = getWritableDatabase();
        String table = "";
        switch (match) {
            case CODE_TAPLER_ACCOUNT:
                table = "tapler_account";
                break;
            case CODE_BADGE:
                table = "badge";
                break;
            default:
                throwUnknownUriException(uri);
                break;
        }

        int count = database.update(table, values, where, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * MoboTapSQLOpenHelper
     */
    protected class MoboTapSQLOpenHelper extends SQLiteOpenHelper {
        /**
         * Create a helper object to create, open, and/or manage the database.
         * 
         * @param context to use to open or create the database
         */
        public MoboTapSQLOpenHelper(Context context) {
            // Raising DB_VERSION above 4 makes SQLiteOpenHelper call onUpgrade on existing
            // databases.
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Called when the database is created for the first time. This is where the creation of tables and the initial population of
         * the tables should happen.
         * 
         * @param db The database.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // create tables here
            TaplerBadge.createTable(db);
            // Runs only when square.db does not exist yet. Each model class creates its own table.
            TaplerOwner.createTable(db);
        }

        /**
         * Called when the database needs to be upgraded. The implementation should use this method to drop tables, add tables, or do
         * anything else it needs to upgrade to the new schema version.
         * 
         * @param db The database.
         * @param oldVersion The old database version.
         * @param newVersion The new database version.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // update tables here
            TaplerBadge.updateTable(db, oldVersion, newVersion);
            // Each model class migrates its own table and receives both version numbers.
            TaplerOwner.updateTable(db, oldVersion, newVersion);
        }
    }
}
