/*
 * Reads a game's achievements and a user's earned achievements from the web service, and posts
 * newly earned ones back. init creates one shared client and getInstace returns it. The two read
 * methods build a URL on the achievements path, fetch a JSON array and hand it to the matching
 * static parser. The update method builds a URL that also carries the owner's auth token, then
 * posts the list that serializeTaplerAchievements writes through one JSONStringer shared with
 * serializeTaplerAchievement.
 */
package com.dormerex.services.game;

import com.dormerex.model.Achievement;
import com.dormerex.model.TaplerAchievement;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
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
 * The high-level service client to manage user achievements.
 * 
 */
@SdkExportModules(value = SdkModule.Achievement)
public class AchievementServiceClient extends MoboTapWebServiceClient implements AchievementService {
	/**
	 * JSON property names used both when reading achievements and when writing earned ones.
	 */
	protected static final String PROP_ACHIEVEMENT_ID = "achievementId";
	protected static final String PROP_TITLE = "title";
	protected static final String PROP_DESCRIPTION = "description";
	protected static final String PROP_POINTS = "points";
	protected static final String PROP_ICON = "icon";
	protected static final String PROP_CREATION_DATE = "creationDate";
	protected static final String PROP_TIMESTAMP = "timestamp";
	protected static final String PROP_LAST_MODIFIED = "lastModified";

	/**
	 * QUERY_TAPLER_ID selects whose earned achievements are read or updated.
	 */
	protected static final String QUERY_TAPLER_ID = "taplerId";
	protected static final String QUERY_LAST_MODIFIED = "lastModified";

	/**
	 * The one shared client; it is assigned only inside the synchronized init.
	 */
	private static AchievementServiceClient sIntance;

	/**
	 * Creates the instance of {@link AchievementServiceClient}.
	 * 
	 * @param applicationKey
	 *            The application ID.
	 * @param authorizationToken
	 *            The authorization token.
	 * @return The instance of {@link AchievementServiceClient}.
	 */
	public static final synchronized AchievementServiceClient init(String applicationKey, String authorizationToken) {
		// Only the first call builds the client; later calls keep the first key and token.
		if (sIntance == null) {
			sIntance = new AchievementServiceClient(applicationKey, authorizationToken);
		}
		return sIntance;
	}

	/**
	 * Retrieves the instance of {@link AchievementServiceClient}.
	 * 
	 * @return The instance of {@link AchievementServiceClient}.
	 */
	public static final synchronized AchievementServiceClient getInstace() {
		// Calling this before init throws instead of returning null.
		if (sIntance == null) {
			throw new IllegalArgumentException("Call AchievementServiceClient.init(String, String) first.");
		}
		return sIntance;
	}

	/**
	 * A null array gives null; entries that are not objects are skipped, so an array of object, 5,
	 * object yields two achievements.
	 */
	protected static ArrayList<Achievement> parseAchievements(JSONArray arr) {
		if (arr != null) {
			ArrayList<Achievement> list = new ArrayList<Achievement>();
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				JSONObject o = arr.optJSONObject(i);
				Achievement achv = parseAchievement(o);
				if (achv != null) {
					list.add(achv);
				}
			}
			return list;
		}
		return null;
	}

	protected static final Achievement parseAchievement(JSONObject o) {
		if (o == null) {
			return null;
		}
		Achievement achv = new Achievement();
		achv.setAchievementId(StringUtil.optString(o, PROP_ACHIEVEMENT_ID));
		achv.setTitle(StringUtil.optString(o, PROP_TITLE));
		achv.setDescription(StringUtil.optString(o, PROP_DESCRIPTION));
		// A missing points value or date becomes 0 through optInt and optLong.
		achv.setPoints(o.optInt(PROP_POINTS));
		achv.setIconUrl(StringUtil.optString(o, PROP_ICON));
		achv.setCreationDate(o.optLong(PROP_CREATION_DATE));
		achv.setLastModified(o.optLong(PROP_LAST_MODIFIED));
		return achv;
	}

	protected static ArrayList<TaplerAchievement> parseTaplerAchievements(JSONArray arr) {
		if (arr != null) {
			ArrayList<TaplerAchievement> list = new ArrayList<TaplerAchievement>();
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				JSONObject o = arr.optJSONObject(i);
				TaplerAchievement achv = parseTaplerAchievement(o);
				if (achv != null) {
					list.add(achv);
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * Only the ID and the earned timestamp are read; a missing timestamp becomes 0.
	 */
	protected static final TaplerAchievement parseTaplerAchievement(JSONObject o) {
		if (o == null) {
			return null;
		}
		TaplerAchievement achv = new TaplerAchievement();
		achv.setAchievementId(StringUtil.optString(o, PROP_ACHIEVEMENT_ID));
		achv.setTimestamp(o.optLong(PROP_TIMESTAMP));
		return achv;
	}

	/**
	 * A null achievement writes nothing, so the caller's array is left unchanged; a JSONException
	 * also returns null.
	 */
	protected static final String serializeTaplerAchievement(JSONStringer stringer, TaplerAchievement achv) {
		if (achv == null) {
			return null;
		}
		try {
			JSONStringer js;
			// With a given stringer the object is appended to it, so many achievements can go into
			// one array; the array caller ignores the string returned here.
			if (stringer == null) {
				js = new JSONStringer();
			} else {
				js = stringer;
			}
			js.object();
			addProperty(js, PROP_ACHIEVEMENT_ID, achv.getAchievementId());
			addProperty(js, PROP_TIMESTAMP, achv.getTimestamp());
			js.endObject();
			return js.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	protected static final String serializeTaplerAchievement(TaplerAchievement achv) {
		return serializeTaplerAchievement(null, achv);
	}

	/**
	 * A null list returns null, not an empty array; an empty list yields "[]".
	 */
	protected static final String serializeTaplerAchievements(JSONStringer stringer, List<TaplerAchievement> achievements) {
		if (achievements == null) {
			return null;
		}
		try {
			JSONStringer js;
			if (stringer == null) {
				js = new JSONStringer();
			} else {
				js = stringer;
			}
			js.array();
			// Each element is written into the same stringer between array and endArray; a null
			// element adds nothing, so a list of a, null, b becomes a two-object array.
			for (TaplerAchievement achv : achievements) {
				serializeTaplerAchievement(js, achv);
			}
			js.endArray();
			return js.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	protected static final String serializeTaplerAchievements(List<TaplerAchievement> achievements) {
		return serializeTaplerAchievements(null, achievements);
	}

	private AchievementServiceClient(String applicationKey, String authorizationToken) {
		super(applicationKey, authorizationToken, SERVICE_VERSION);
	}

	@Override
	public List<Achievement> getAchievements(String packageName, long lastModified) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(API_PATH_ACHIEVEMENT);
		urlBuilder.addQuery("pname", packageName);
		urlBuilder.addQuery(QUERY_LAST_MODIFIED, lastModified);
		String url = urlBuilder.build();
		JSONArray json = getUrlAsJSONArray(url);
		return parseAchievements(json);
	}

	@Override
	public List<TaplerAchievement> getUserAchievements(String packageName, TaplerUser user) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(API_PATH_ACHIEVEMENT);
		urlBuilder.addQuery("pname", packageName);
		// user must not be null, because getUserId is called on it directly.
		urlBuilder.addQuery(QUERY_TAPLER_ID, user.getUserId());
		String url = urlBuilder.build();
		JSONArray json = getUrlAsJSONArray(url);
		return parseTaplerAchievements(json);
	}

	@Override
	public boolean updateUserAchievements(String packageName, TaplerOwner tapler,
			List<TaplerAchievement> achievements) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(API_PATH_ACHIEVEMENT);
		urlBuilder.addQuery("pname", packageName);
		urlBuilder.addQuery(QUERY_TAPLER_ID, tapler.getUserId());
		// The owner's auth token is added through TaplerMiniServiceClient.appendAuthToken before
		// build, so it is part of the posted URL.
		TaplerMiniServiceClient.appendAuthToken(urlBuilder, tapler);
		String url = urlBuilder.build();
		// A null list serializes to null content, which is passed to postContent as it is; the
		// method returns postContent's boolean unchanged.
		String content = serializeTaplerAchievements(achievements);
		return postContent(url, content);
	}
}
