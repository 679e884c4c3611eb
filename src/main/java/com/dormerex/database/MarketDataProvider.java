/*
 * Serves eight tables of market.db through a ContentProvider, mapping each registered path to the
 * table of the same name, plus two limit paths used for reading. The static init must run first.
 * It sets the authority and base URI, registers every path in the shared static matcher, then
 * calls each model class's initContentUri. Queries on app_event/limit/N and app_behavior/limit/N
 * read the base table and cap the result at N rows, while insert, update and delete reject those
 * paths as unknown. Successful writes notify observers of the base URI and of the affected URI.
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

import com.dormerex.model.Announcement;
import com.dormerex.model.AppEvent;
import com.dormerex.model.AppSuite;
import com.dormerex.model.Category;
import com.dormerex.model.DeviceInfo;
import com.dormerex.model.LocalAppBehavior;
import com.dormerex.model.LocalAppInfo;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Content provider for market.db. Every path except the two limit paths is served by the table of
 * the same name. Insert, delete and update send change notifications.
 */
@SdkExportModules(SdkModule.None)
public class MarketDataProvider extends ContentProvider {

	private static final String DB_NAME = "market.db";
	/**
	 * Raising this runs MoboTapSQLOpenHelper.onUpgrade on any market.db whose stored version is
	 * lower.
	 */
	private static final int DB_VERSION = 3;
	
	/**
	 * Static and shared by every instance. It has no paths until configureUriMatcher runs, so
	 * before init no URI matches.
	 */
	protected static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * Match codes returned by URI_MATCHER, which each switch below turns into a table name; the
	 * value 6 is not assigned.
	 */
	private static final int CODE_APP_BEHAVIOR = 1;
	private static final int CODE_CATEGORY = 2;
	private static final int CODE_DEVICE_INFO = 3;
	private static final int CODE_INSTALLED_APP= 4;
	private static final int CODE_REMOTE_APP_INFO = 5;
	private static final int CODE_APP_SUIT = 7;
	private static final int CODE_APP_EVENT = 8;	
	/**
	 * The two limit codes are handled only by getType and query; insert, update and delete fall to
	 * their default branch for them.
	 */
	private static final int CODE_LIMIT_APP_EVENT = 9;
	private static final int CODE_LIMIT_APP_BEHAVIOR = 10;
	private static final int CODE_ANNOUNCEMENT = 11;
	
	/**
	 * Public and non-final; init overwrites it, and BASE_URI has to be rebuilt from it whenever it
	 * changes.
	 */
	public static String AUTHORITY = "com.dormerex.market";
	private static Uri BASE_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);
	private static String TAG = MarketDataProvider.class.getSimpleName();
	
	public static final String CONTENT_TYPE_APP_BEHAVIOR = "vnd.android.cursor.item/vnd.mobotap.android.appbehavior";
	public static final String CONTENT_TYPE_CATEGORY = "vnd.android.cursor.item/vnd.mobotap.android.category";
	public static final String CONTENT_TYPE_DEVICE_INFO = "vnd.android.cursor.item/vnd.mobotap.android.deviceinfo";
	public static final String CONTENT_TYPE_INSTALLED_APP = "vnd.android.cursor.item/vnd.mobotap.android.installedapp";
	public static final String CONTENT_TYPE_REMOTE_APP_INFO = "vnd.android.cursor.item/vnd.mobotap.android.remoteappinfo";
	public static final String CONTENT_TYPE_APP_SUIT = "vnd.android.cursor.item/vnd.mobotap.android.appsuit";
	public static final String CONTENT_TYPE_APP_EVENT = "vnd.android.cursor.item/vnd.mobotap.android.appevent";	
	public static final String CONTENT_TYPE_LIMIT_APP_EVENT = "vnd.android.cursor.item/vnd.mobotap.android.limit.appevent";
	public static final String CONTENT_TYPE_LIMIT_APP_BEHAVIOR = "vnd.android.cursor.item/vnd.mobotap.android.limit.appbehavior";
	public static final String CONTENT_TYPE_ANNOUNCEMENT = "vnd.android.cursor.item/vnd.mobotap.android.announcement";
	
	/**
	 * AUTHORITY and BASE_URI are set before the matcher is configured, so that the paths register
	 * under the new authority; the model URIs are initialised last. A repeated call with another
	 * authority leaves the earlier paths registered too, since UriMatcher keeps every entry added.
	 */
	public static void init(String authority) {
		AUTHORITY = authority;
		BASE_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);
		configureUriMatcher();
		
		AppEvent.initContentUri();
		AppSuite.initContentUri();
		Category.initContentUri();
		DeviceInfo.initContentUri();
		LocalAppBehavior.initContentUri();
		LocalAppInfo.initContentUri();
		RemoteAppInfo.initContentUri();
		Announcement.initContentUri();
	}
	
	public static String getAuthority() {
		return AUTHORITY;
	}

	public static Uri getBaseUri() {
		return BASE_URI;
	}

	protected static void configureUriMatcher() {
		URI_MATCHER.addURI(AUTHORITY, "app_behavior", CODE_APP_BEHAVIOR);
		URI_MATCHER.addURI(AUTHORITY, "category", CODE_CATEGORY);
		URI_MATCHER.addURI(AUTHORITY, "device_info", CODE_DEVICE_INFO);
		URI_MATCHER.addURI(AUTHORITY, "installed_app", CODE_INSTALLED_APP);
		URI_MATCHER.addURI(AUTHORITY, "remote_app_info", CODE_REMOTE_APP_INFO);
		URI_MATCHER.addURI(AUTHORITY, "app_suit", CODE_APP_SUIT);
		URI_MATCHER.addURI(AUTHORITY, "app_event", CODE_APP_EVENT);		
		// The # wildcard matches only a numeric last segment, so app_event/limit/20 matches and
		// app_event/limit/abc does not. The query method reads that number as the row limit.
		URI_MATCHER.addURI(AUTHORITY, "app_event/limit/#", CODE_LIMIT_APP_EVENT);
		URI_MATCHER.addURI(AUTHORITY, "app_behavior/limit/#", CODE_LIMIT_APP_BEHAVIOR);
		URI_MATCHER.addURI(AUTHORITY, "announcement", CODE_ANNOUNCEMENT);
	}
	
	private MoboTapSQLOpenHelper mSQLOpenHelper;
	
	public MarketDataProvider() {
		super();
	}
	
	@Override
	public boolean onCreate() {
		// The helper only records name and version; the file is opened or created on the first
		// database request.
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
	 * Reads the BASE_URI field directly, the same value getBaseUri returns. The base URI is
	 * notified every time, and the given URI too only when it differs.
	 */
	protected void notifyChange(Uri uri) {
		ContentResolver cr = getContext().getContentResolver();
    	cr.notifyChange(BASE_URI, null);
    	if (!uri.equals(BASE_URI)) {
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
		case CODE_APP_BEHAVIOR:
			type = CONTENT_TYPE_APP_BEHAVIOR;
			break;
		case CODE_CATEGORY:
			type = CONTENT_TYPE_CATEGORY;
			break;
		case CODE_DEVICE_INFO:
			type = CONTENT_TYPE_DEVICE_INFO;
			break;
		case CODE_INSTALLED_APP:
			type = CONTENT_TYPE_INSTALLED_APP;
			break;
		case CODE_REMOTE_APP_INFO:
			type = CONTENT_TYPE_REMOTE_APP_INFO;
			break;
		case CODE_APP_SUIT:
			type = CONTENT_TYPE_APP_SUIT;
			break;
		case CODE_APP_EVENT:
			type = CONTENT_TYPE_APP_EVENT;
			break;
		case CODE_LIMIT_APP_EVENT:
			type = CONTENT_TYPE_LIMIT_APP_EVENT;
			break;			
		case CODE_LIMIT_APP_BEHAVIOR:
			type = CONTENT_TYPE_LIMIT_APP_BEHAVIOR;
			break;
		case CODE_ANNOUNCEMENT: 
			type = CONTENT_TYPE_ANNOUNCEMENT;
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
        // There are no cases for the limit codes, so a delete on a limit path throws
        // IllegalArgumentException.
        switch (code) {
        case CODE_APP_BEHAVIOR:
            table = "app_behavior";
            break;
        case CODE_CATEGORY:
            table = "category";
            break;
        case CODE_DEVICE_INFO:
            table = "device_info";
            break;
        case CODE_INSTALLED_APP:
            table = "installed_app";
            break;
        case CODE_REMOTE_APP_INFO:
            table = "remote_app_info";
            break;
        case CODE_APP_SUIT:
        	table = "app_suit";
        	break;
        case CODE_APP_EVENT:
        	table = "app_event";
        	break;
        case CODE_ANNOUNCEMENT:
        	table = "announcement";
        	break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Selection and arguments go straight to SQLite, so a null selection matches every row;
        // observers are notified only if rows were removed.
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
		case CODE_APP_BEHAVIOR:
			table = "app_behavior";
			break;
		case CODE_CATEGORY:
			table = "category";
			break;
		case CODE_DEVICE_INFO:
			table = "device_info";
			break;
		case CODE_INSTALLED_APP:
			table = "installed_app";
			break;
		case CODE_REMOTE_APP_INFO:
			table = "remote_app_info";
			break;
		case CODE_APP_SUIT:
			table = "app_suit";
			break;
		case CODE_APP_EVENT:
			table = "app_event";
			break;									
		case CODE_ANNOUNCEMENT: 
			table = "announcement";
			break;
		default:
			throwUnknownUriException(uri);
		    break;
		}
		
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert returns null and
		// notifies no one.
		long id = db.insert(table, null, values);
		if (id > 0) {
			resultUri = ContentUris.withAppendedId(BASE_URI, id);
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
		// Remains null for every path except the two limit paths, and a null limit leaves the
		// query unbounded.
		String limit = null;

		switch (code) {
		case CODE_APP_BEHAVIOR:
			table = "app_behavior";
			break;
		case CODE_CATEGORY:
			table = "category";
			break;
		case CODE_DEVICE_INFO:
			table = "device_info";
			break;
		case CODE_INSTALLED_APP:
			table = "installed_app";
			break;
		case CODE_REMOTE_APP_INFO:
			table = "remote_app_info";
			break;
		case CODE_APP_SUIT:
			table = "app_suit";
			break;
		case CODE_APP_EVENT:
			table = "app_event";
			break;			
		case CODE_LIMIT_APP_EVENT:
			table = "app_event";
			long limitIdEvent = ContentUris.parseId(uri);
			limit = String.valueOf(limitIdEvent);			
			break;				
		case CODE_LIMIT_APP_BEHAVIOR:
			table = "app_behavior";
			long limitIdBehavior = ContentUris.parseId(uri);
			limit = String.valueOf(limitIdBehavior);
			break;
		case CODE_ANNOUNCEMENT: 
			table = "announcement";
			break;
		default:
			throwUnknownUriException(uri);
		    break;
		}
		// The eight-argument overload adds the limit. Grouping and having are unused, and no
		// notification URI is set on the cursor.
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder, limit);		
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int code = URI_MATCHER.match(uri);
		SQLiteDatabase db = getWritableDatabase();
		String table = "";
		
        switch (code) {
		case CODE_APP_BEHAVIOR:
			table = "app_behavior";
			break;
		case CODE_CATEGORY:
			table = "category";
			break;
		case CODE_DEVICE_INFO:
			table = "device_info";
			break;
		case CODE_INSTALLED_APP:
			table = "installed_app";
			break;
		case CODE_REMOTE_APP_INFO:
			table = "remote_app_info";
			break;
		case CODE_APP_SUIT:
			table = "app_suit";
			break;
		case CODE_APP_EVENT:
			table = "app_event";
			break;					
		case CODE_ANNOUNCEMENT: 
			table = "announcement";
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
			LocalAppBehavior.createTable(db);
			AppEvent.createTable(db);
			AppSuite.createTable(db);
			Category.createTable(db);
			DeviceInfo.createTable(db);
			LocalAppInfo.createTable(db);
			RemoteAppInfo.creaeTable(db);
			Announcement.createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// LocalAppBehavior is created in onCreate but is not handed the version pair here;
			// only the seven tables listed receive the old and new versions.
			AppEvent.updateTable(db, oldVersion, newVersion);
			AppSuite.updateTable(db, oldVersion, newVersion);
			Category.updateTable(db, oldVersion, newVersion);
			DeviceInfo.updateTable(db, oldVersion, newVersion);
			LocalAppInfo.updateTable(db, oldVersion, newVersion);
			RemoteAppInfo.updateTable(db, oldVersion, newVersion);
			Announcement.updateTable(db, oldVersion, newVersion);
		}
	}
}
