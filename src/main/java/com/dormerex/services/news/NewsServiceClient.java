/*
 * Client side of the News web service that turns each interface call into a request URL and, for
 * getNews, parses the JSON reply. A single shared instance is created by init and handed out by
 * getInstace. Each public call builds a URL from newUrlBuilder, adds the device id, tapler id and
 * an auth token from TaplerMiniServiceClient, and then either reads a JSON array (getNews) or
 * posts content (submitTracks, markAsRead). The static helpers convert JSON objects into NewsItem
 * values and NewsTrackItem lists into a JSON array string.
 */
package com.dormerex.services.news;

import com.dormerex.model.NewsItem;
import com.dormerex.model.NewsTrackItem;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.services.tapler.TaplerMiniServiceClient;
import com.dormerex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Implementation of the <code>NewsService</code> interface.
 * 
 */
@SdkExportModules(SdkModule.News)
public class NewsServiceClient extends MoboTapWebServiceClient implements
		NewsService {

	/**
	 * Query parameter names placed on the request URLs built below.
	 */
	private static final String QUERY_DISPLAY_TYPE = "displayType";
	private static final String QUERY_DEVICE_ID = "deviceId";
	private static final String QUERY_TAPLER_ID = "taplerId";

	private static final String API_PATH_READ = "read";

	/**
	 * JSON property names read from news objects and written into track objects; note that the
	 * "displayStyle" property feeds the item's display type.
	 */
	private static final String PROP_PUBLISHER_ICON = "publisherIcon";
	private static final String PROP_PUBLISHER_NAME = "publisherName";
	private static final String PROP_PUBLISHER_ID = "publisherId";
	private static final String PROP_CUSTOM_DATA = "customData";
	private static final String PROP_LINK = "link";
	private static final String PROP_IMAGE_URL = "imageUrl";
	private static final String PROP_CLEAR_STYLE = "clearStyle";
	private static final String PROP_DISPLAY_STYLE = "displayStyle";
	private static final String PROP_PRIORITY = "priority";
	private static final String PROP_EXPIRATION_DATE = "expirationDate";
	private static final String PROP_DEVICE_ID = "deviceId";
	private static final String PROP_TAPLER_ID = "taplerId";
	private static final String PROP_NEWS_ID = "newsId";

	private static final String PROP_ACTION = "action";

	// tracks api
	private static final String API_PATH_TRACK = "newstrack";

	/**
	 * Instance field.
	 */
	private static NewsServiceClient sIntance;

	/**
	 * Initializes the <code>NewsServiceClient</code> instance using the
	 * specific <code>apiKey</code> and <code>apiSecret</code>.
	 * 
	 * @param apiKey
	 * @param apiSecret
	 * 
	 * @return the <code>NewsServiceClient</code> instance.
	 */
	public static synchronized final NewsServiceClient init(String apiKey,
			String apiSecret) {
		// Only the first call constructs the client; later calls return the existing instance and
		// ignore their apiKey and apiSecret.
		if (sIntance == null) {
			sIntance = new NewsServiceClient(apiKey, apiSecret);
		}
		return sIntance;
	}

	/**
	 * Gets the instance of <code>NewsServiceClient</code>.
	 * 
	 * @return the <code>NewsServiceClient</code> instance last set by
	 *         {@link #init(String, String)}.
	 * 
	 * @throws IllegalArgumentException
	 *             if {@link #init(String, String)} has not been called yet.
	 */
	public static synchronized final NewsServiceClient getInstace() {
		if (sIntance == null) {
			throw new IllegalArgumentException(
					"Call NewsServiceClient.init(String, String) first.");
		}
		return sIntance;
	}

	/**
	 * A null array yields an empty list, never null. Entries that are not JSON objects come back
	 * null from optJSONObject and are dropped, so [{"id":"a"}, 5] gives one item.
	 */
	protected static ArrayList<NewsItem> parseNewsItems(JSONArray jitems) {
		ArrayList<NewsItem> items = new ArrayList<NewsItem>();
		if (jitems != null) {
			NewsItem item;
			for (int i = 0, size = jitems.length(); i < size; i++) {
				JSONObject jitem = jitems.optJSONObject(i);
				item = parseNewsItem(jitem);
				if (item != null) {
					items.add(item);
				}
			}
		}
		return items;
	}

	/**
	 * Returns null only for null input. Absent numeric properties fall back to the optInt/optLong
	 * default of zero, and absent string properties to whatever StringUtil.optString returns.
	 */
	protected static final NewsItem parseNewsItem(JSONObject jobj) {
		NewsItem item = null;
		if (jobj != null) {
			item = new NewsItem();
			item.setClearStyle(jobj.optInt(PROP_CLEAR_STYLE));
			item.setCustomData(StringUtil.optString(jobj, PROP_CUSTOM_DATA));
			item.setPublisherId(StringUtil.optString(jobj, PROP_PUBLISHER_ID));
			item.setPublisherName(StringUtil.optString(jobj, PROP_PUBLISHER_NAME));
			item.setPublisherIcon(StringUtil.optString(jobj, PROP_PUBLISHER_ICON));
			item.setTitle(StringUtil.optString(jobj, "title"));
			item.setDescription(StringUtil.optString(jobj, "description"));
			item.setImageUrl(StringUtil.optString(jobj, PROP_IMAGE_URL));
			item.setLink(StringUtil.optString(jobj, PROP_LINK));
			item.setType(jobj.optInt("type"));
			item.setDisplayType(jobj.optInt(PROP_DISPLAY_STYLE));
			item.setClearStyle(jobj.optInt(PROP_CLEAR_STYLE));
			item.setPriority(jobj.optInt(PROP_PRIORITY));
			item.setId(StringUtil.optString(jobj, "id"));
			item.setCreateTime(jobj.optLong("createTime"));
			item.setLastModified(jobj.optLong("lastModified"));
			item.setExpirationDate(jobj.optLong(PROP_EXPIRATION_DATE));
		}
		return item;
	}

	protected static final String serializeNewsTrackItem(NewsTrackItem track) {
		return serializeNewsTrackItem(null, track);
	}

	/**
	 * When a stringer is passed in, the object is appended to it, which lets
	 * serializeNewsTrackItems build an array out of many tracks. A null track writes nothing, and
	 * a JSONException makes the result null.
	 */
	protected static final String serializeNewsTrackItem(JSONStringer stringer,
			NewsTrackItem track) {
		String json = null;
		if (track != null) {
			try {
				if (stringer == null) {
					stringer = new JSONStringer();
				}
				stringer.object();

				// The news id is written under "id", not "newsId".
				addProperty(stringer, "id", track.getNewsId());

				addProperty(stringer, PROP_ACTION, track.getAction());
				addProperty(stringer, PROP_TAPLER_ID, track.getUserId());
				addProperty(stringer, PROP_DEVICE_ID, track.getDeviceId());
				addProperty(stringer, "timestamp", track.getTimestamp());

				stringer.endObject();

				json = stringer.toString();
			} catch (JSONException e) {

			}
		}
		return json;
	}

	/**
	 * A null list returns null and an empty list gives "[]". Each track is appended to the same
	 * shared stringer; the per-item return value is ignored, and null tracks leave no entry.
	 */
	protected static final String serializeNewsTrackItems(
			JSONStringer stringer, List<NewsTrackItem> tracks) {
		String json = null;
		if (tracks != null) {
			try {
				if (stringer == null) {
					stringer = new JSONStringer();
				}
				stringer.array();
				for (NewsTrackItem track : tracks) {
					serializeNewsTrackItem(stringer, track);
				}
				stringer.endArray();

				json = stringer.toString();
			} catch (JSONException e) {
			}
		}
		return json;
	}

	protected static final String serializeNewsTrackItems(
			List<NewsTrackItem> tracks) {
		return serializeNewsTrackItems(null, tracks);
	}

	/**
	 * Constructor.
	 * 
	 * @param apiKey
	 * @param apiSecret
	 */
	private NewsServiceClient(String apiKey, String apiSecret) {
		super(apiKey, apiSecret,
				NewsService.SERVICE_VERSION);
	}

	@Override
	public List<NewsItem> getNews(TaplerOwner owner, String deviceId,
			int displayTypes) {
		// Builds the path "news" with the displayType, deviceId and taplerId query parameters plus
		// the auth token. owner must be non-null because getUserId is called on it.
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(NewsService.API_PATH_NEWS);

		// add query params
		builder.addQuery(QUERY_DISPLAY_TYPE, displayTypes);
		builder.addQuery(QUERY_DEVICE_ID, deviceId);
		builder.addQuery(QUERY_TAPLER_ID, owner.getUserId());

		// auth token
		TaplerMiniServiceClient.appendAuthToken(builder, owner);

		String uri = builder.build();
		// The reply must be a top-level JSON array; if jitems is null, parseNewsItems turns it
		// into an empty list.
		JSONArray jitems = getUrlAsJSONArray(uri);
		return parseNewsItems(jitems);
	}

	@Override
	public void submitTracks(TaplerOwner owner, String deviceId, List<NewsTrackItem> tracks) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(API_PATH_TRACK);
		// add query params
		builder.addQuery(QUERY_DEVICE_ID, deviceId);
		builder.addQuery(QUERY_TAPLER_ID, owner.getUserId());

		// auth token
		TaplerMiniServiceClient.appendAuthToken(builder, owner);
		String uri = builder.build();
		// The tracks go in the request content as a JSON array, while the device and tapler ids
		// travel in the query string.
		String content = serializeNewsTrackItems(tracks);
		postContent(uri, content);
	}

	@Override
	public void markAsRead(TaplerOwner owner, String deviceId, String newsId) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		// Two appendPath calls produce the path news/read.
		builder.appendPath(NewsService.API_PATH_NEWS);
		builder.appendPath(API_PATH_READ);
		builder.addQuery("newsId", newsId);
		builder.addQuery(QUERY_DEVICE_ID, deviceId);
		// owner may be null here, in which case the taplerId query is left out; owner is still
		// passed to appendAuthToken.
		if(owner != null)
			builder.addQuery(QUERY_TAPLER_ID, owner.getUserId());
		// auth token
		TaplerMiniServiceClient.appendAuthToken(builder, owner);
		String uri = builder.build();
		postContent(uri);
	}
}
