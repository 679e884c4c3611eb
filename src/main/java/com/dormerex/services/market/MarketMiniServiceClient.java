/*
 * Keeps one shared client for the remote "market" service and turns its JSON replies into
 * RemoteAppInfo and AppExtendInfo objects. initMini must run before getMiniInstace; the first call
 * creates the instance, and keys given on later calls are ignored. Each request method builds a
 * URL with newUrlBuilder, fetches JSON through the base class, and passes the result to the static
 * parsers. parseAppExtendInfo reuses parseRemoteApps for related apps. The two detail lookups wrap
 * the fetch in rememberResponse and forgetResponse so they can read the HTTP status and report a
 * 404 as ApplicationNotFoundException.
 */
package com.dormerex.services.market;

import android.os.Build;
import android.text.TextUtils;

import com.dormerex.model.AppExtendInfo;
import com.dormerex.model.Category;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.model.RemoteAppType;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.services.tapler.TaplerMiniServiceClient;
import com.dormerex.util.Log;
import com.dormerex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

@SdkExportModules(SdkModule.None)
public class MarketMiniServiceClient extends MoboTapWebServiceClient
		implements MarketMiniService {

	/**
	 * The shared instance, set once by initMini under the class lock and never cleared.
	 */
	private static MarketMiniServiceClient sIntance;

	/**
	 * Log tag held per instance; the annotation silences the compiler warning that this name hides
	 * another field.
	 */
	@SuppressWarnings("hiding")
	private final String TAG = MarketMiniServiceClient.class.getSimpleName();

	/**
	 * Synchronized, so two threads racing on the first call still create only one client; if an
	 * instance already exists, apiKey and apiSecret are ignored.
	 */
	public static final synchronized MarketMiniServiceClient initMini(
			String apiKey, String apiSecret) {
		if (sIntance == null) {
			sIntance = new MarketMiniServiceClient(apiKey, apiSecret);
		}
		return sIntance;
	}

	/**
	 * Shares the class lock with initMini and throws IllegalArgumentException until initMini has
	 * run once.
	 */
	public static final synchronized MarketMiniServiceClient getMiniInstace() {
		if (sIntance == null) {
			throw new IllegalArgumentException(
					"Call MarketMiniServiceClient.initMini(String, String) first.");
		}
		return sIntance;
	}

	/**
	 * Adds the device codename and the running API level as queries; getApplicationsByCategory
	 * calls this just before building its URL.
	 */
	protected static final void appendDeviceQueries(
			WebServiceUrlBuilder urlBuilder) {
		urlBuilder.addQuery(QUERY_DEVICE, Build.DEVICE);
		urlBuilder.addQuery(QUERY_SDK, Build.VERSION.SDK_INT);
	}

	/**
	 * Returns null for a null object, otherwise always a new AppExtendInfo. Missing keys fall back
	 * to the opt defaults: 0 for counts and false for canDig. Mayor and message data are parsed by
	 * TaplerMiniServiceClient.
	 */
	protected static final AppExtendInfo parseAppExtendInfo(JSONObject jExtend) {
		AppExtendInfo extendInfo = null;
		if (jExtend != null) {
			extendInfo = new AppExtendInfo();
			extendInfo.setPublisherEmail(StringUtil.optString(jExtend,
					PROP_PUBLISHER_EMAIL));
			extendInfo.setPublisherWebsite(StringUtil.optString(jExtend,
					PROP_PUBLISHER_WEBSITE));
			extendInfo.setPublisherPhone(StringUtil.optString(jExtend,
					PROP_PUBLISHER_PHONE));

			extendInfo.setRaters(jExtend.optInt(PROP_RATERS));
			extendInfo.setMayorSpecialUrl(StringUtil.optString(jExtend,
					PROP_MAYOR_SPECIAL_URL));

			extendInfo.setDogFoodUrl(StringUtil.optString(jExtend, PROP_DOG_FOOD_URL));
			extendInfo.setPromotionDescription(StringUtil.optString(jExtend,
					PROP_PROMO_DESC));
			extendInfo.setPermissions(parseStringArray(jExtend
					.optJSONArray(PROP_PERMISSIONS)));
			String tmp = StringUtil.optString(jExtend, PROP_REVIEW_LINKS);
			extendInfo.setReviewLinks(tmp);

			extendInfo.setCanDig(jExtend.optBoolean(PROP_CAN_DIG));
			extendInfo.setDigs(jExtend.optInt(PROP_DIGS));
			extendInfo.setBury(jExtend.optInt(PROP_BURIES));
			extendInfo.setCheckIns(jExtend.optInt(PROP_CHECK_IN_COUNT));
			extendInfo.setInstalls(jExtend.optInt(PROP_INSTALL_COUNT));
			extendInfo.setUninstalls(jExtend.optInt(PROP_UNINSTALL_COUNT));
			extendInfo.setUpdates(jExtend.optInt(PROP_UPDATE_COUNT));
			extendInfo.setMayor(TaplerMiniServiceClient.parseTaplerUser(jExtend
					.optJSONObject(PROP_MAYOR)));
			// Related apps get a null RemoteAppType because no sort order applies to them.
			extendInfo.setRelatedApps(parseRemoteApps(null,
					jExtend.optJSONArray(PROP_RELATED_APPS)));
			extendInfo.setTaplerComments(TaplerMiniServiceClient
					.parseTaplerMessages(jExtend.optJSONArray(PROP_NEWS)));
			extendInfo.setTaplerMessages(TaplerMiniServiceClient
					.parseTaplerMessages(jExtend.optJSONArray(PROP_MESSAGES)));
		}
		return extendInfo;

	}

	/**
	 * Always returns a list, empty when jApps is null. Entries that are not JSON objects are
	 * skipped, because optJSONObject gives null for them and parseRemoteAppInfo returns null. For
	 * example, [{...}, 5, {...}] yields two apps. appType, which may be null, is set on each kept
	 * item.
	 */
	public static ArrayList<RemoteAppInfo> parseRemoteApps(
			RemoteAppType appType, JSONArray jApps) {
		ArrayList<RemoteAppInfo> apps = new ArrayList<RemoteAppInfo>();
		if (jApps != null) {
			int length = jApps.length();
			for (int i = 0; i < length; i++) {
				JSONObject jApp = jApps.optJSONObject(i);
				RemoteAppInfo appInfo = parseRemoteAppInfo(jApp);
				if (appInfo != null) {
					apps.add(appInfo);
					appInfo.setRemoteAppType(appType);
				}
			}
		}
		return apps;
	}

	/**
	 * Returns null for a null object. Every other field falls back to the opt defaults: 0 for int
	 * and long values and NaN for rating. Some keys are literal strings here rather than PROP_
	 * constants.
	 */
	public static final RemoteAppInfo parseRemoteAppInfo(JSONObject jApp) {
		RemoteAppInfo appInfo = null;
		if (jApp != null) {
			String packageName = StringUtil.optString(jApp, "packageName");
			appInfo = new RemoteAppInfo(packageName);
			appInfo.setAssetId(StringUtil.optString(jApp, PROP_ASSET_ID));
			appInfo.setAppName(StringUtil.optString(jApp, "name"));
			appInfo.setCategoryId(StringUtil.optString(jApp, PROP_CATEGORY));
			appInfo.setDescription(StringUtil.optString(jApp, "description"));
			appInfo.setIconUrl(StringUtil.optString(jApp, "icon"));
			appInfo.setInstallationSize(jApp.optLong(PROP_SIZE));
			appInfo.setPublisherName(StringUtil.optString(jApp, PROP_PUBLISHER_NAME));
			appInfo.setRating(jApp.optDouble(PROP_RATING));
			String tags = StringUtil.optString(jApp, PROP_TAGS);
			appInfo.setTags(tags);
			appInfo.setVersionCode(jApp.optInt(PROP_VERSION_CODE));
			appInfo.setVersionName(StringUtil.optString(jApp, PROP_VERSION_NAME));
			appInfo.setSecurityLevel(jApp.optInt(PROP_SECURITY_LEVEL));

			appInfo.setDigs(jApp.optInt(PROP_DIGS));
			appInfo.setDownloads(StringUtil.optString(jApp, PROP_DOWNLOADS));
			appInfo.setBury(jApp.optInt(PROP_BURIES));
			appInfo.setCheckIns(jApp.optInt(PROP_CHECK_IN_COUNT));
			appInfo.setInstalls(jApp.optInt(PROP_INSTALL_COUNT));
			appInfo.setUninstalls(jApp.optInt(PROP_UNINSTALL_COUNT));
			appInfo.setUpdates(jApp.optInt(PROP_UPDATE_COUNT));
			appInfo.setHeat(jApp.optInt(PROP_HEAT));
			appInfo.setPrice(StringUtil.optString(jApp, PROP_PRICE));
			appInfo.setSpecialPrice(StringUtil.optString(jApp, PROP_SPECIAL_PRICE));
			appInfo.setMinSdk(jApp.optInt(PROP_MIN_SDK));
			appInfo.setMaxSdk(jApp.optInt(PROP_MAX_SDK));
		}
		return appInfo;
	}
	
	/**
	 * Protected so that callers go through initMini; hands the base class the service name
	 * "market" and version "v1".
	 */
	protected MarketMiniServiceClient(String apiKey, String apiSecret) {
		super(apiKey, apiSecret, "market", "v1");
	}

	/**
	 * A timeline of 0 is replaced by the current time, and that one value is both sent as a query
	 * and stored on the extend info. rememberResponse must come before the fetch and
	 * forgetResponse after it, so the HttpResponse for this exact URL can be read back.
	 */
	@Override
	public RemoteAppInfo getApplicationByName(String applicationName,
			long timeline) throws ApplicationNotFoundException {
		if (0 == timeline) {
			timeline = System.currentTimeMillis();
		}
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath("details");
		urlBuilder.addQuery(QUERY_NAME, applicationName);
		urlBuilder.addQuery(QUERY_FULL, true);
		urlBuilder.addQuery("timeline", timeline);
		String url = urlBuilder.build();

		rememberResponse(url);
		JSONObject jResult = getUrlAsJSONObject(url);
		HttpResponse rsp = forgetResponse(url);

		// Only a recorded 404 throws. When there is no recorded response or the status is
		// something else, the method carries on and may return null when no JSON arrived.
		if (rsp != null && HttpStatus.SC_NOT_FOUND == rsp.getStatusLine().getStatusCode()) {
			throw new ApplicationNotFoundException(applicationName);
		}

		RemoteAppInfo appInfo = null;
		if (jResult != null) {
			appInfo = parseRemoteAppInfo(jResult.optJSONObject(PROP_APP));
			AppExtendInfo extendInfo = parseAppExtendInfo(jResult
					.optJSONObject(PROP_EXTEND));
			if (extendInfo != null) {
				extendInfo.setTimeline(timeline);
				appInfo.setAppExtendInfo(extendInfo);
			}
		}
		return appInfo;
	}

	/**
	 * Same flow as getApplicationByName, except the app is found by the "pname" query, and the
	 * exception carries the package name.
	 */
	@Override
	public RemoteAppInfo getApplicationByPackageName(String packageName,
			long timeline) throws ApplicationNotFoundException {
		if (0 == timeline) {
			timeline = System.currentTimeMillis();
		}
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath("details");
		urlBuilder.addQuery("pname", packageName);
		urlBuilder.addQuery(QUERY_FULL, true);
		urlBuilder.addQuery("timeline", timeline);
		String url = urlBuilder.build();

		rememberResponse(url);
		JSONObject jResult = getUrlAsJSONObject(url);
		HttpResponse rsp = forgetResponse(url);

		if (rsp != null && HttpStatus.SC_NOT_FOUND == rsp.getStatusLine().getStatusCode()) {
			throw new ApplicationNotFoundException(packageName);
		}

		RemoteAppInfo appInfo = null;
		if (jResult != null) {
			appInfo = parseRemoteAppInfo(jResult.optJSONObject(PROP_APP));
			AppExtendInfo extendInfo = parseAppExtendInfo(jResult
					.optJSONObject(PROP_EXTEND));
			if (extendInfo != null) {
				extendInfo.setTimeline(timeline);
				appInfo.setAppExtendInfo(extendInfo);
			}
		}
		return appInfo;
	}

	/**
	 * Null or empty type, category id and filter are left out of the URL, while sortOrder,
	 * startIndex and count are always sent. The same sortOrder is parsed into the RemoteAppType
	 * that parseRemoteApps stamps on each result.
	 */
	@Override
	public List<RemoteAppInfo> getApplicationsByCategory(String type,
			Category category, String filter, String sortOrder, int startIndex,
			int count) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath("apps");
		if (!TextUtils.isEmpty(type)) {
			urlBuilder.addQuery(QUERY_TYPE, type);
		}
		if (category != null
				&& !TextUtils.isEmpty(category.getCategoryId())) {
			urlBuilder.addQuery(QUERY_CATEGORY, category.getCategoryId());
		}
		if (!TextUtils.isEmpty(filter)) {
			urlBuilder.addQuery(QUERY_FILTER, filter);
		}
		urlBuilder.addQuery("sortOrder", sortOrder);
		urlBuilder.addQuery("startIndex", startIndex);
		urlBuilder.addQuery("count", count);
		appendDeviceQueries(urlBuilder);

		String url = urlBuilder.build();
		JSONArray jAppArray = getUrlAsJSONArray(url);
		Log.d(TAG, "app array = " + jAppArray);
		return parseRemoteApps(RemoteAppType.parse(sortOrder), jAppArray);
	}
	
	/**
	 * Query parameter names used when building request URLs.
	 */
	protected static final String QUERY_DEVICE = "device";
	protected static final String QUERY_SDK = "sdk";
	protected static final String QUERY_FILTER = "filter";
	protected static final String QUERY_FULL = "full";

	/**
	 * JSON keys read from the app and extend objects in server replies.
	 */
	protected static final String PROP_DOWNLOADS = "downloads";
	protected static final String PROP_EXTEND = "extend";
	protected static final String PROP_PERMISSIONS = "permissions";
	protected static final String PROP_REVIEW_LINKS = "reviewLink";
	protected static final String PROP_CAN_DIG = "canDig";
	protected static final String PROP_DIGS = "digs";
	protected static final String PROP_BURIES = "buries";
	protected static final String PROP_CHECK_IN_COUNT = "checkInCount";
	protected static final String PROP_INSTALL_COUNT = "installCount";
	protected static final String PROP_UNINSTALL_COUNT = "uninstallCount";
	protected static final String PROP_UPDATE_COUNT = "updateCount";
	protected static final String PROP_LAUNCH_COUNT = "launchCount";
	protected static final String PROP_MAYOR = "mayor";
	protected static final String PROP_HEAT = "heat";
	protected static final String PROP_MESSAGES = "messages";
	
	protected static final String PROP_PUBLISHER_NAME = "publisherName";
	protected static final String PROP_PUBLISHER_EMAIL = "publisherEmail";
	protected static final String PROP_PUBLISHER_WEBSITE = "publisherWebsite";
	protected static final String PROP_PUBLISHER_PHONE = "publisherPhone";
	protected static final String PROP_RATERS = "raters";
	protected static final String PROP_MAYOR_SPECIAL_URL = "mayorSpecialUrl";
	protected static final String PROP_RELATED_APPS = "relatedApps";
	protected static final String PROP_DOG_FOOD_URL = "dogFoodUrl";
	protected static final String PROP_PROMO_DESC = "promotionDescription";
	protected static final String PROP_NEWS = "news";
	protected static final String PROP_PRICE = "price";
	protected static final String PROP_SPECIAL_PRICE = "specialPrice";
	protected static final String PROP_MIN_SDK = "minSdk";
	protected static final String PROP_MAX_SDK = "maxSdk";
	
	protected static final String PROP_APP = "app";
	protected static final String PROP_CATEGORY = "category";
	protected static final String PROP_SIZE = "size";
	protected static final String PROP_RATING = "rating";
	protected static final String PROP_TAGS = "tags";
	protected static final String PROP_VERSION_CODE = "versionCode";
	protected static final String PROP_VERSION_NAME = "versionName";
	protected static final String PROP_SECURITY_LEVEL = "securityLevel";
	protected static final String PROP_ASSET_ID = "assetId";

	/**
	 * More query names; QUERY_CATEGORY and PROP_CATEGORY share the string "category" but one names
	 * a URL query and the other a reply key.
	 */
	protected static final String QUERY_TYPE = "type";
	protected static final String QUERY_CATEGORY = "category";
	protected static final String QUERY_NAME = "name";
}
