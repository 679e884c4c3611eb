/*
 * Declares the market catalogue contract: the service name "market", version "v1", API path
 * segments, asset types, price filters, sort orders and three lookup methods. The assetType,
 * filter and sortOrder parameters are plain strings, so nothing in the signatures limits them to
 * these constants.
 */
package com.dormerex.services.market;

import com.dormerex.model.Category;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

@SdkExportModules(SdkModule.None)
public interface MarketMiniService {

	public static final String SERVICE_NAME = "market";

	public static final String SERVICE_VERSION_1 = "v1";

	public static final String SERVICE_VERSION = SERVICE_VERSION_1;

	public static final String PATH_API_APPS = "apps";
	public static final String PATH_API_APP_DETAIL = "details";

	public static final String ASSET_TYPE_NONE = "NONE";

	public static final String ASSET_TYPE_APPLICATION = "APPLICATION";

	public static final String ASSET_TYPE_GAME = "GAME";

	public static final String ASSET_TYPE_WALLPAPER = "WALLPAPER";

	public static final String ASSET_TYPE_RINGTONE = "RINGTONE";

	/** all apps */
	public static final String FILTER_ALL = "ALL";
	/** free apps */
	public static final String FILTER_FREE = "FREE";
	/** paid apps */
	public static final String FILTER_PAID = "PAID";

	public static final String SORT_ORDER_FEATURED = "featured";
	public static final String SORT_ORDER_HOTTEST = "hottest";
	public static final String SORT_ORDER_PROMOTED = "promoted";
	public static final String SORT_ORDER_OFFERED = "offered";
	public static final String SORT_ORDER_POPULAR = "popular";
	public static final String SORT_ORDER_RELATED = "related";

	/**
	 * Paged category listing; startIndex and resultSize select the page.
	 */
	List<RemoteAppInfo> getApplicationsByCategory(String assetType, Category category, String filter, String sortOrder,
			int startIndex, int resultSize);

	/**
	 * Both lookups take a version and declare the checked ApplicationNotFoundException, so callers
	 * must handle an application that is missing.
	 */
	RemoteAppInfo getApplicationByName(String appName, long version) throws ApplicationNotFoundException;

	RemoteAppInfo getApplicationByPackageName(String packageName, long version) throws ApplicationNotFoundException;
}
