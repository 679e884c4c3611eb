/*
 * Serves the four tables of the SQLite file game.db through a ContentProvider, with each
 * registered path mapped to the table of the same name. The static init must run before any
 * request. It sets the authority and base URI, registers the paths in the shared static matcher,
 * and only then calls each model class's initContentUri. Insert, query, update and delete each
 * resolve the URI to a table through that matcher, and an unregistered URI ends in
 * IllegalArgumentException. Successful writes notify observers of the base URI and of the affected
 * URI.
 */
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

import com.dormerex.model.Achievement;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.ScoreTask;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Content provider for game.db. Each URI path is served by the table of the same name. Insert,
 * delete and update send change notifications; query sends none.
 */
@SdkExportModules(SdkModule.None)
public class GameDataProvider extends ContentProvider {

	private static final String DB_NAME = "game.db";
	/**
	 * Raising this makes SQLiteOpenHelper call MoboTapSQLOpenHelper.onUpgrade on any game.db whose
	 * stored version is lower.
	 */
	private static final int DB_VERSION = 2;
	
	/**
	 * Static and shared by every instance. It holds no paths until configureUriMatcher runs, so
	 * before init no URI matches.
	 */
	protected static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	private static final int CODE_LEADERBOARD = 1;
	private static final int CODE_RANKING_ITEM = 2;
	private static final int CODE_ACHIEVEMENT = 3;
	private static final int CODE_SCORE_TASK = 4;
	
	/**
	 * Default authority, replaced by init. BASE_URI is built from it and has to be rebuilt
	 * whenever it changes, as init does.
	 */
	private static String AUTHORITY = "com.dormerex.game";
	private static Uri BASE_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);	
	
	public static final String CONTENT_TYPE_LEADERBOARD = "vnd.android.cursor.item/vnd.mobotap.android.leaderboard";
	public static final String CONTENT_TYPE_RANKING_TIME = "vnd.android.cursor.item/vnd.mobotap.android.rankingitem";
	public static final String CONTENT_TYPE_ACHIEVEMENT = "vnd.android.cursor.item/vnd.mobotap.android.achievement";
	public static final String CONTENT_TYPE_SCORE_TASK = "vnd.android.cursor.item/vnd.mobotap.android.scoretask";
	
	/**
	 * AUTHORITY and BASE_URI are reassigned before the matcher is configured, so the paths
	 * register under the new authority; the model URIs are initialised last. A second call with
	 * another authority adds a second set of paths, because UriMatcher keeps every entry added, so
	 * URIs under both authorities then match.
	 */
	public static void init(String authority) {
		AUTHORITY = authority;
		BASE_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);
		configureUriMatcher();
		
		GameLeaderboard.initContentUri();
		GameRankingItem.initContentUri();
		Achievement.initContentUri();
		ScoreTask.initContentUri();
	}
	
	public static String getAuthority() {
		return AUTHORITY;
	}

	public static Uri getBaseUri() {
		return BASE_URI;
	}
	
	protected static void configureUriMatcher() {
		URI_MATCHER.addURI(AUTHORITY, "leaderboard", CODE_LEADERBOARD);
		URI_MATCHER.addURI(AUTHORITY, "ranking_item", CODE_RANKING_ITEM);
		URI_MATCHER.addURI(AUTHORITY, "achievement", CODE_ACHIEVEMENT);
		URI_MATCHER.addURI(AUTHORITY, "score_task", CODE_SCORE_TASK);
	}

	private MoboTapSQLOpenHelper mSQLOpenHelper;
	
	public GameDataProvider() {
		super();
	}
	
	@Override
	public boolean onCreate() {
		// The helper only records name and version here; SQLiteOpenHelper opens or creates the
		// file on the first getWritableDatabase or getReadableDatabase call.
		mSQLOpenHelper = new MoboTapSQLOpenHelper(getContext());
		
		return true;
	}
	
	/**
	 * Guards against use before onCreate, while the helper field is still null.
	 */
	private SQLiteDatabase getWritableDatabase() {
		if (mSQLOpenHelper == null) throw new IllegalStateException("Database is not created yet.");
		
		return mSQLOpenHelper.getWritableDatabase();
	}
	
	private SQLiteDatabase getReadableDatabase() {
		if (mSQLOpenHelper == null) throw new IllegalStateException("Database is not created yet.");
		
		return mSQLOpenHelper.getReadableDatabase();
	}
	
	protected void throwUnknownUriException(Uri uri) {
		throw new IllegalArgumentException("Unknown URI : " + uri);
	}
	
	/**
	 * The base URI is notified on every change, and the given URI is notified as well only when it
	 * differs from it. For example, an insert that yields row 5 notifies the base URI and then the
	 * base URI with /5 appended.
	 */
	protected void notifyChange(Uri uri) {
		ContentResolver cr = getContext().getContentResolver();
    	cr.notifyChange(getBaseUri(), null);
    	if (!uri.equals(getBaseUri())) {
    		cr.notifyChange(uri, null);
    	}		
	}

	@Override
	public String getType(Uri uri) {
		int code = URI_MATCHER.match(uri);
		// Stays empty only if throwUnknownUriException is overridden to return instead of
		// throwing.
		String type = "";
		
		switch(code) {
		case CODE_LEADERBOARD:
			type = CONTENT_TYPE_LEADERBOARD;
			break;
		case CODE_RANKING_ITEM:
			type = CONTENT_TYPE_RANKING_TIME;
			break;
		case CODE_ACHIEVEMENT:
			type = CONTENT_TYPE_ACHIEVEMENT;
			break;
		case CODE_SCORE_TASK:
			type = CONTENT_TYPE_SCORE_TASK;
			break;
		default:
			throwUnknownUriException(uri);
			break;
		}
		
		return type;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mSQLOpenHelper.getWritableDatabase();
		int affectedRows = 0;
		
        int code = URI_MATCHER.match(uri);
        String table = null;
        switch (code) {
        case CODE_LEADERBOARD:
            table = "leaderboard";
            break;
        case CODE_RANKING_ITEM:
            table = "ranking_item";
            break;
        case CODE_ACHIEVEMENT:
        	table = "achievement";
        	break;
        case CODE_SCORE_TASK:
        	table = "score_task";
        	break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Selection and arguments pass straight to SQLite, so a null selection matches every row
        // of the table.
        affectedRows = db.delete(table, selection, selectionArgs);
        if (affectedRows > 0) {
            notifyChange(uri);
        }
        
        return affectedRows;		
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		int code = URI_MATCHER.match(uri);
		SQLiteDatabase db = getWritableDatabase();
		String table = "";
		

        switch (code) {
		
	    case CODE_LEADERBOARD:
	        table = "leaderboard";
	        break;
	    case CODE_RANKING_ITEM:
	        table = "ranking_item";
	        break;
	    case CODE_ACHIEVEMENT:
	    	table = "achievement";
	    	break;
        case CODE_SCORE_TASK:
        	table = "score_task";
        	break;
	    default:
	        throwUnknownUriException(uri);
		    break;
		}
        		
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert returns null and sends
		// no notification.
		long id = db.insert(table, null, values);
		if (id > 0) {
			resultUri = ContentUris.withAppendedId(getBaseUri(), id);
			notifyChange(resultUri);
		}
		
		return resultUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int code = URI_MATCHER.match(uri);
		SQLiteDatabase db = getReadableDatabase();
		String table = "";

		switch (code) {
		case CODE_LEADERBOARD:
			table = "leaderboard";
			break;
		case CODE_RANKING_ITEM:
			table = "ranking_item";
			break;
		case CODE_ACHIEVEMENT:
			table = "achievement";
            break;
        case CODE_SCORE_TASK:
        	table = "score_task";
        	break;
		default:
			throwUnknownUriException(uri);
		    break;
		}

		// No grouping or having clause is applied, and no notification URI is set on the returned
		// cursor.
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int code = URI_MATCHER.match(uri);
		SQLiteDatabase db = getWritableDatabase();
		String table = "";
		
        switch (code) {
        case CODE_LEADERBOARD:
            table = "leaderboard";
            break;
        case CODE_RANKING_ITEM:
            table = "ranking_item";
            break;
        case CODE_ACHIEVEMENT:
        	table = "achievement";
        	break;
        case CODE_SCORE_TASK:
        	table = "score_task";
        	break;
        default:
            throwUnknownUriException(uri);
            break;
        }
        
        // Observers get the request URI, and only when at least one row changed.
        int count = db.update(table, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        
		return count;
	}

	/**
	 * SQLiteOpenHelper calls onCreate once for a new file and onUpgrade when the stored version is
	 * below DB_VERSION.
	 */
	protected class MoboTapSQLOpenHelper extends SQLiteOpenHelper {
		
		public MoboTapSQLOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			GameLeaderboard.createTable(db);
			GameRankingItem.createTable(db);
			Achievement.createTable(db);
			ScoreTask.createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only ScoreTask's table is handed the old and new versions; no other table is altered
			// by this method.
			ScoreTask.updateTable(db, oldVersion, newVersion);
		}
	}
}
