/*
 * Fetches a game's announcements from the web service and turns the JSON reply into Announcement
 * objects. init creates one shared client and getInstace returns it. getAnnouncements builds the
 * request URL with the inherited builder, fetches a JSON array and passes it to
 * parseAnnouncements, which calls parseAnnouncement on each entry.
 */
package com.dormerex.services.announcement;

import com.dormerex.model.Announcement;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The high-level service client for in-game announcements.
 * 
 */
@SdkExportModules(value = SdkModule.None)
public class AnnouncementServiceClient extends MoboTapWebServiceClient implements AnnouncementService {

	/**
	 * JSON property names for announcement objects in the service reply.
	 */
	protected static final String PROP_TITLE = "title";
	protected static final String PROP_DESCRIPTION = "description";
	protected static final String PROP_IMAGE_URL = "imageUrl";
	protected static final String PROP_LINK = "link";
	protected static final String PROP_TYPE = "type";
	protected static final String PROP_CREATION_DATE = "creationDate";
	protected static final String PROP_TIMESTAMP = "timestamp";

	protected static final String QUERY_TAPLER_ID = "taplerId";
	protected static final String QUERY_LAST_MODIFIED = "lastModified";

	/**
	 * The one shared client; it is assigned only inside the synchronized init, so at most one
	 * instance is built.
	 */
	private static AnnouncementServiceClient sIntance;

	/**
	 * Creates the instance of {@link AnnouncementServiceClient}.
	 * 
	 * @param applicationKey
	 *            The application ID.
	 * @param authorizationToken
	 *            The authorization token.
	 * @return The instance of {@link AnnouncementServiceClient}.
	 */
	public static final synchronized AnnouncementServiceClient init(String applicationKey, String authorizationToken) {
		// Only the first call builds the client; later calls return it and ignore their key and
		// token.
		if (sIntance == null) {
			sIntance = new AnnouncementServiceClient(applicationKey, authorizationToken);
		}
		return sIntance;
	}

	/**
	 * Retrieves the instance of {@link AnnouncementServiceClient}.
	 * 
	 * @return The instance of {@link AnnouncementServiceClient}.
	 */
	public static final synchronized AnnouncementServiceClient getInstace() {
		// Calling this before init throws instead of returning null.
		if (sIntance == null) {
			throw new IllegalArgumentException("Call AchievementServiceClient.init(String, String) first.");
		}
		return sIntance;
	}

	/**
	 * A null array gives null, otherwise a new list; entries that are not JSON objects make
	 * optJSONObject return null and are dropped, so an array of three items with one number yields
	 * two announcements.
	 */
	protected static ArrayList<Announcement> parseAnnouncements(JSONArray arr) {
		if (arr != null) {
			ArrayList<Announcement> list = new ArrayList<Announcement>();
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				JSONObject o = arr.optJSONObject(i);
				Announcement announcement = parseAnnouncement(o);
				if (announcement != null) {
					list.add(announcement);
				}
			}
			return list;
		}
		return null;
	}

	protected static final Announcement parseAnnouncement(JSONObject o) {
		if (o == null) {
			return null;
		}
		Announcement announcement = new Announcement();
		announcement.setTitle(StringUtil.optString(o, PROP_TITLE));
		announcement.setDescription(StringUtil.optString(o, PROP_DESCRIPTION));
		announcement.setImageUrl(StringUtil.optString(o, PROP_IMAGE_URL));
		announcement.setLink(StringUtil.optString(o, PROP_LINK));
		// A missing type or date falls back to 0 through optInt and optLong.
		announcement.setType(o.optInt(PROP_TYPE));
		announcement.setCreationDate(o.optLong(PROP_CREATION_DATE));
		// The last-modified value is read from the key "lastModified", the same name the request
		// uses as its query parameter.
		announcement.setLastModified(o.optLong(QUERY_LAST_MODIFIED));
		return announcement;
	}

	private AnnouncementServiceClient(String applicationKey, String authorizationToken) {
		super(applicationKey, authorizationToken, SERVICE_VERSION);
	}

	@Override
	public List<Announcement> getAnnouncements(String packageName, long lastModified) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(API_PATH_ACHIEVEMENT);
		// The package name goes in the "pname" query with the lastModified filter beside it; both
		// must be added before build.
		urlBuilder.addQuery("pname", packageName);
		urlBuilder.addQuery(QUERY_LAST_MODIFIED, lastModified);
		String url = urlBuilder.build();
		JSONArray json = getUrlAsJSONArray(url);
		// A null reply array gives a null result rather than an empty list.
		return parseAnnouncements(json);
	}

}
