/*
 * Serves one SQLite table of searched keywords through a content provider. The static init must
 * run before any request, because it sets the authority, rebuilds the base URI used for change
 * notifications and registers the table path in the shared UriMatcher; until then no URI matches
 * and every request method throws. onCreate only builds the open helper, so the table is created
 * when the database is first opened. Each request resolves its table through table(), which
 * rejects unmatched URIs, and writes notify observers only when they changed something.
 */
package com.dormerex.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dormerex.model.SearchedKeyword;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Provider of search.db, which keeps the searched keywords. Same pattern as the other providers:
 * init(authority) must run before it serves a request.
 */
@SdkExportModules(SdkModule.None)
public class SearchDataProvider extends ContentProvider {

    private static final String DB_NAME = "search.db";
    private static final int DB_VERSION = 1;

    public static final String CONTENT_TYPE_SEARCHED_KEYWORD = "vnd.android.cursor.item/vnd.mobotap.android.searchedkeyword";

    private static final int CODE_SEARCHED_KEYWORD = 1;

    protected static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Default authority until init replaces it; getAuthority and getBaseUri return whatever init
     * last set.
     */
    public static String AUTHORITY = "com.dormerex.search";
    private static Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static void init(String authority) {
        AUTHORITY = authority;
        BASE_URI = Uri.parse("content://" + AUTHORITY);
        // The matcher is static, so the registration made here serves every instance of the
        // provider.
        URI_MATCHER.addURI(AUTHORITY, SearchedKeyword.TABEL_SEARCHED_KEYWORD, CODE_SEARCHED_KEYWORD);

        SearchedKeyword.initContentUri();
    }

    public static String getAuthority() {
        return AUTHORITY;
    }

    public static Uri getBaseUri() {
        return BASE_URI;
    }

    private SQLiteOpenHelper mSQLOpenHelper;

    @Override
    public boolean onCreate() {
        // The helper opens the file lazily on getReadableDatabase or getWritableDatabase, so its
        // onCreate, which creates the table, runs on the first request rather than here.
        mSQLOpenHelper = new SQLiteOpenHelper(getContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                SearchedKeyword.createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The table of the URI; an unknown URI throws IllegalArgumentException.
     */
    private String table(Uri uri) {
        // Only the bare searched-keyword path under the current authority matches; any other path,
        // including one with an id appended, throws.
        if (URI_MATCHER.match(uri) != CODE_SEARCHED_KEYWORD) {
            throw new IllegalArgumentException("Unknown URI : " + uri);
        }
        return SearchedKeyword.TABEL_SEARCHED_KEYWORD;
    }

    @Override
    public String getType(Uri uri) {
        // Called only for its check, so getType also throws for an unknown URI.
        table(uri);
        return CONTENT_TYPE_SEARCHED_KEYWORD;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mSQLOpenHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, so id <= 0 yields null and sends no
        // notification.
        long id = mSQLOpenHelper.getWritableDatabase().insert(table(uri), null, values);
        if (id <= 0) {
            return null;
        }
        // The row URI appends the id to the base URI, and observers of both the base URI and that
        // row URI are notified.
        Uri resultUri = ContentUris.withAppendedId(BASE_URI, id);
        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(BASE_URI, null);
        cr.notifyChange(resultUri, null);
        return resultUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int count = mSQLOpenHelper.getWritableDatabase().update(table(uri), values, where, selectionArgs);
        // Only a change of at least one row triggers a notification, and only on the base URI;
        // delete below follows the same rule.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(BASE_URI, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mSQLOpenHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(BASE_URI, null);
        }
        return count;
    }
}
