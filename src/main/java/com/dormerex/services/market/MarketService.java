/*
 * Widens the mini market contract with listing, search, ranking, related-app and reporting calls.
 * The constants give the URL path segments, the time windows in milliseconds, and the ranking and
 * report kinds. The methods take these as plain strings and longs, and paging always uses a start
 * index with a page size or count.
 */
package com.dormerex.services.market;

import com.dormerex.model.AppEvent;
import com.dormerex.model.AppExtendInfo;
import com.dormerex.model.AppSuite;
import com.dormerex.model.Category;
import com.dormerex.model.DeviceInfo;
import com.dormerex.model.LocalAppBehavior;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

@SdkExportModules(SdkModule.None)
public interface MarketService extends MarketMiniService {

	/**
	 * URL path segments; "apps" is the same segment the mini client appends for category listings.
	 */
	public static final String PATH_API_APP_LIST_DETAIL = "apps";

	public static final String PATH_API_APP_LIST = "applist";

	public static final String PATH_API_SEARCH = "search";

	public static final String PATH_API_TOPS = "tops";

	public static final String PATH_API_CATEGORIES = "categories";

	public static final String PATH_API_GENIUS = "genius";

	public static final String PATH_API_REPORT = "report";

	public static final String PATH_API_SCAN = "scan";

	/**
	 * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
	 */
	public static final long RANGE_LAST_HOUR = 3600000;

	/**
	 * Three hours in milliseconds: 3 × 3,600,000 = 10,800,000.
	 */
	public static final long RANGE_LAST_3_HOURS = 10800000;

	/**
	 * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
	 */
	public static final long RANGE_LAST_DAY = 86400000;

	/**
	 * Three days in milliseconds: 3 × 86,400,000 = 259,200,000.
	 */
	public static final long RANGE_LAST_3_DAYS = 259200000;

	/**
	 * One week in milliseconds: 7 × 86,400,000 = 604,800,000.
	 */
	public static final long RANGE_LAST_WEEK = 604800000;

	/**
	 * String names of ranking kinds.
	 */
	public static final String TOP_TYPE_UPDATES = "updates";

	public static final String TOP_TYPE_CHECK_INS = "checkIns";

	public static final String TOP_TYPE_INSTALLS = "installs";

	public static final String TOP_TYPE_UNINSTALLS = "uninstalls";

	public static final String TOP_TYPE_USERS = "users";

	/**
	 * Report kinds, one for each of reportDeviceInfo, reportBehaviors and reportEvents.
	 */
	public static final String REPORT_TYPE_DEVICE = "device";

	public static final String REPORT_TYPE_BEHAVIORS = "behaviors";

	public static final String REPORT_TYPE_EVENTS = "events";

	/**
	 * Get app extend info
	 * 
	 * @param packageName
	 *            get extend by app package name
	 * @param timeline
	 *            timeline of newest to query
	 */
	public AppExtendInfo getAppExtendInfo(String packageName, long timeline);

	/**
	 * Returns one AppSuite for an app type at a timeline; the overload below returns a page of
	 * suites chosen by tag.
	 */
	public AppSuite getAppList(String appType, long timeline);

	public List<AppSuite> getAppList(String tag, int startIndex,
			int pageSize);

	/**
	 * Get full info for application list
	 * 
	 * @param timeline
	 */
	public List<RemoteAppInfo> getAppListDetail(long timeline);

	/**
	 * Search applications by a tag.
	 * 
	 * @param tagFilter
	 * @param startIndex
	 * @param pageSize
	 */
	public List<RemoteAppInfo> getApplicationsByTag(String tagFilter,
			int startIndex, int pageSize);

	public List<Category> getCategories(String orgId);

	/**
	 * Get application's related remote apps.
	 * 
	 * @param packageName
	 * @param startIndex
	 * @param pageSize
	 */
	public List<RemoteAppInfo> getRelatedApplications(String packageName,
			int startIndex, int pageSize);
	
	/**
	 * Takes a whole array of package names in one call, as scanPackages does.
	 */
	public List<RemoteAppInfo> getGeniusApps(String[] packageNames);
	
	/**
	 * Get top apps for given criteria.
	 * 
	 * @param topType
	 * @param timeRange
	 * @param startIndex
	 * @param pageSize
	 */
	public List<RemoteAppInfo> getTopApps(String topType, long timeRange,
			int startIndex, int pageSize);

	public List<TaplerUser> getTopUsers(long timeRange, int startIndex,
			int pageSize);
	
	/**
	 * The report calls return only a boolean result and take the timeline as a String, unlike the
	 * long timelines used elsewhere.
	 */
	public boolean reportDeviceInfo(DeviceInfo deviceInfo);
	
	public boolean reportBehaviors(String timeline, List<LocalAppBehavior> behaviors);
	
	public boolean reportEvents(String timeline, List<AppEvent> events);
	
	public List<RemoteAppInfo> scanPackages(String[] packageNames);

	public List<RemoteAppInfo> search(String keyword, int startIndex,
			int pageSize);
}
