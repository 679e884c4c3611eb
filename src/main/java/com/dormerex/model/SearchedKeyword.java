/*
 * Defines the searched_keyword table: its column names, projection, ascending keyword sort clause
 * and keyword-type constants. It also sets the content URI, built from the search data provider's
 * base URI, once initContentUri is called.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.SearchDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class SearchedKeyword {
    public static final String TABEL_SEARCHED_KEYWORD = "searched_keyword";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_KEYWORD = "keyword";
    public static final String COLUMN_TYPE = "type";

    public static final String SORT_BY_KEYWORD = COLUMN_KEYWORD + " ASC";

    /**
     * AUTOINCREMENT stops SQLite from reusing the ids of deleted rows. Because there is no IF NOT
     * EXISTS, this statement fails when the table already exists.
     */
    private static final String CREATE_STATEMENT = "CREATE TABLE " + TABEL_SEARCHED_KEYWORD + " (" + COLUMN_ID
            + " integer primary key AUTOINCREMENT, " + COLUMN_KEYWORD + " text, " + COLUMN_TYPE + " integer);";

    public static final int KEYWORD_TYPE_TAPLER = 0x00ff0000;
    public static final int KEYWORD_TYPE_LOCAL_APP = 0xff000001;
    public static final int KEYWORD_TYPE_REMOTE_APP = 0xff000000;

    public static final String[] PROJECTION = new String[] { COLUMN_ID, COLUMN_KEYWORD, COLUMN_TYPE };

    public final static void initContentUri() {
        CONTENT_URI_SEARCHED_KEYWORD = Uri.withAppendedPath(SearchDataProvider.getBaseUri(), TABEL_SEARCHED_KEYWORD);
    }

    public static Uri CONTENT_URI_SEARCHED_KEYWORD = null;

    /**
     * Call only on a database that lacks the table, since execSQL throws SQLException when CREATE
     * TABLE meets an existing one.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            throw new IllegalArgumentException("db must not be null");
        }
        db.execSQL(CREATE_STATEMENT);
    }
}
