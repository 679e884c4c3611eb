/*
 * Keeps one shared manager that points SearchDataProvider at an authority obtained for the given
 * context, then reads and writes searched keywords through the ContentResolver. init must run
 * before getInstance, and any later init call returns the first instance and ignores its context.
 */
package com.dormerex.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dormerex.model.SearchedKeyword;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.ArrayList;
import java.util.List;

@SdkExportModules(SdkModule.None)
public class SearchDataManager extends AbstractDataManager {

	private static SearchDataManager sInstance;
	
	/**
	 * Throws instead of creating an instance, because creating one needs a Context.
	 */
	public static SearchDataManager getInstance() {
		if(sInstance == null) {
			throw new IllegalArgumentException("You must call init() method before call getInstance()");
		}
		
		return sInstance;
	}
	
	public static SearchDataManager init(Context context) {
		if(sInstance == null) {
			sInstance = new SearchDataManager(context);
		}
		
		return sInstance;
	}
	
	private SearchDataManager(Context context) {
		super(context);
		
		String authority = getAuthority(context, SearchDataProvider.class);
		SearchDataProvider.init(authority);
	}
	
	public List<String> getAllSearchedKeyword(int type) {
		List<String> results = new ArrayList<String>();
		ContentResolver contentResolver = getContext().getContentResolver();
		
		// The int is concatenated into the selection, so type 2 gives "type=2". Rows come back
		// ordered by keyword ascending, and no rows gives an empty list.
		Cursor cursor = contentResolver.query(
				SearchedKeyword.CONTENT_URI_SEARCHED_KEYWORD, 
				null, 
				"type=" + type, 
				null, 
				"keyword ASC");
		
		while(cursor.moveToNext()) {
			String keyword = cursor.getString(cursor.getColumnIndex("keyword"));
			results.add(keyword);
		}
		cursor.close();
		
		return results;
	}

	public Uri inseartSearchedKeyword(String keyword, int type) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("keyword", keyword);
		contentValues.put("type", type);
		
		ContentResolver contentResolver = getContext().getContentResolver();
		// Returns the provider's insert result unchanged, which may be null.
		return contentResolver.insert(SearchedKeyword.CONTENT_URI_SEARCHED_KEYWORD, contentValues);
	}
}
