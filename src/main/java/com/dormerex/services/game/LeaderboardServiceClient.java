/*
 * Lazily creates one shared client for the leaderboard web API, version "v1", and turns its JSON
 * replies into model objects. Every request method starts its URL with the "leaderboards" path
 * segment and adds query parameters. Methods that act for a user also append the owner's auth
 * token. Each method then fetches or posts through inherited helpers. Static parse helpers convert
 * the replies, skipping null entries and defaulting missing fields, while submitScore serializes a
 * GameRankingItem into the posted body. init must run before getInstace.
 */
package com.dormerex.services.game;

import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.SortOrder;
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

@SdkExportModules({ SdkModule.Leaderboard })
public class LeaderboardServiceClient extends MoboTapWebServiceClient implements LeaderboardService {

	// JSON property names shared by the parse and serialize helpers, so requests and replies use
	// the same keys.
	protected static final String PROP_LEADERBOARD_ID = "leaderboardId";
	protected static final String PROP_START_VERSION = "startVersion";
	protected static final String PROP_END_VERSION = "endVersion";
	protected static final String PROP_TAPLER = "tapler";
	protected static final String PROP_SCORE = "score";
	protected static final String PROP_LOCATION = "location";
	protected static final String PROP_RANK = "rank";
	protected static final String PROP_CUSTOM_RANK = "customRank";
	protected static final String PROP_SCORE_DATA = "scoreData";

	// Query parameter names appended to request URLs.
	protected static final String QUERY_KIND = "kind";
	protected static final String QUERY_SORT_FILTER = "sortFilter";
	protected static final String QUERY_TAPLER_ID = "taplerId";

	// The single shared instance; it is read and written only inside the synchronized static
	// methods, which lock on the class.
	private static LeaderboardServiceClient sIntance;

	// Creates the instance only on the first call; later calls return that instance and ignore the
	// credentials passed to them.
	public static final synchronized LeaderboardServiceClient init(String clientId, String clientSecret) {
		if (sIntance == null) {
			sIntance = new LeaderboardServiceClient(clientId, clientSecret);
		}
		return sIntance;
	}

	// Throws IllegalArgumentException until init has run, instead of returning null.
	public static final synchronized LeaderboardServiceClient getInstace() {
		if (sIntance == null) {
			throw new IllegalArgumentException("Call LeaderboardServiceClient.init(String, String) first.");
		}
		return sIntance;
	}

	// Returns an empty list, never null, when the array is null. An element that is not a JSON
	// object gives null from optJSONObject, which parseLeaderboard turns into null, so the element
	// is dropped and the list can be shorter than the array.
	protected static ArrayList<GameLeaderboard> parseLeaderboards(JSONArray array) {
		ArrayList<GameLeaderboard> list = new ArrayList<GameLeaderboard>();
		if (array != null) {
			for (int i = 0, count = array.length(); i < count; i++) {
				final JSONObject jsonItem = array.optJSONObject(i);
				final GameLeaderboard item = parseLeaderboard(jsonItem);
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}

	// Missing numeric fields default to 0 and a missing isActive to false through the opt methods.
	// The sort order comes from SortOrder.parse applied to the raw string.
	protected static final GameLeaderboard parseLeaderboard(JSONObject json) {
		if (json == null) {
			return null;
		}
		GameLeaderboard item = new GameLeaderboard();
		item.setLeaderboardId(StringUtil.optString(json, PROP_LEADERBOARD_ID));
		item.setDisplayText(StringUtil.optString(json, "displayText"));
		item.setSortOrder(SortOrder.parse(StringUtil.optString(json, "sortOrder")));
		item.setStartVersion(json.optInt(PROP_START_VERSION));
		item.setEndVersion(json.optInt(PROP_END_VERSION));
		item.setActivie(json.optBoolean("isActive"));
		return item;
	}

	// Same rules as parseLeaderboards: a null array gives an empty list, and entries that are not
	// objects are skipped.
	protected static ArrayList<GameRankingItem> parseRankingItems(JSONArray array) {
		ArrayList<GameRankingItem> list = new ArrayList<GameRankingItem>();
		if (array != null) {
			for (int i = 0, count = array.length(); i < count; i++) {
				final JSONObject jsonItem = array.optJSONObject(i);
				final GameRankingItem item = parseRankingItem(jsonItem);
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}

	// The nested "tapler" object is handed to TaplerMiniServiceClient.parseTaplerUser. A missing
	// score or rank reads as 0.
	protected static final GameRankingItem parseRankingItem(JSONObject json) {
		if (json == null) {
			return null;
		}
		GameRankingItem item = new GameRankingItem();
		item.setUser(TaplerMiniServiceClient.parseTaplerUser(json.optJSONObject(PROP_TAPLER)));
		item.setScore(json.optLong(PROP_SCORE));
		item.setRank(json.optInt(PROP_RANK));
		item.setCustomRank(StringUtil.optString(json, PROP_CUSTOM_RANK));
		item.setLocation(StringUtil.optString(json, PROP_LOCATION));
		return item;
	}

	// Writes one object holding tapler, score, location, rank and customRank into the given
	// stringer, or into a new one when it is null. A null item or any JSONException, including one
	// raised when the serialized user text is not valid object JSON, makes it return null.
	protected static final String serializeRankingItem(JSONStringer jsonb, GameRankingItem item) {
		if (item == null) {
			return null;
		}
		try {
			if (jsonb == null) {
				jsonb = new JSONStringer();
			}
			jsonb.object();
			// The user is written as a nested object, not as a quoted string, by parsing the text
			// returned by serializeTaplerUser back into a JSONObject.
			addProperty(jsonb, PROP_TAPLER, new JSONObject(TaplerMiniServiceClient.serializeTaplerUser(item.getUser())));
			addProperty(jsonb, PROP_SCORE, item.getScore());
			addProperty(jsonb, PROP_LOCATION, item.getLocation());
			addProperty(jsonb, PROP_RANK, item.getRank());
			addProperty(jsonb, PROP_CUSTOM_RANK, item.getCustomRank());
			jsonb.endObject();
			return jsonb.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	protected static final String serializeRankingItem(GameRankingItem item) {
		return serializeRankingItem(null, item);
	}

	// Variant for score payloads: it omits tapler and location, adds scoreData, and handles null
	// and failure the same way.
	protected static final String serializeRankingItemForScore(JSONStringer jsonb, GameRankingItem item) {
		if (item == null) {
			return null;
		}
		try {
			if (jsonb == null) {
				jsonb = new JSONStringer();
			}
			jsonb.object();
			addProperty(jsonb, PROP_SCORE, item.getScore());
			addProperty(jsonb, PROP_SCORE_DATA, item.getScoreData());
			addProperty(jsonb, PROP_RANK, item.getRank());
			addProperty(jsonb, PROP_CUSTOM_RANK, item.getCustomRank());
			jsonb.endObject();
			return jsonb.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	protected static final String serializeRankingItemForScore(GameRankingItem item) {
		return serializeRankingItemForScore(null, item);
	}

	// Private, so init is the only way to obtain an instance; the service version is fixed at
	// "v1".
	private LeaderboardServiceClient(String clientId, String clientSecret) {
		super(clientId, clientSecret, "v1");
	}

	// Lists the leaderboards for package name pname. The result is never null because
	// parseLeaderboards maps a missing array to an empty list.
	@Override
	public List<GameLeaderboard> getLeaderboards(String pname) {
		final WebServiceUrlBuilder uriBuilder = newUrlBuilder();
		uriBuilder.appendPath("leaderboards");
		uriBuilder.addQuery("pname", pname);
		final String url = uriBuilder.build();
		JSONArray array = getUrlAsJSONArray(url);
		return parseLeaderboards(array);
	}

	// Requests leaderboards/{leaderboardId} with kind=highscore, the sort filter and the owner's
	// taplerId. Returns null when the reply yields no JSON object.
	@Override
	public GameRankingItem getUserRank(TaplerOwner owner, String leaderboardId, String sortFilter) {
		final WebServiceUrlBuilder uriBuilder = newUrlBuilder();
		uriBuilder.appendPath("leaderboards");
		uriBuilder.appendPath(leaderboardId);
		uriBuilder.addQuery(QUERY_KIND, "highscore");
		uriBuilder.addQuery(QUERY_SORT_FILTER, sortFilter);
		uriBuilder.addQuery(QUERY_TAPLER_ID, owner.getUserId());
		// Appended after the query parameters. owner must be non-null, since getUserId was already
		// called on it.
		TaplerMiniServiceClient.appendAuthToken(uriBuilder, owner);
		final String url = uriBuilder.build();
		final JSONObject jsonIn = getUrlAsJSONObject(url);
		return parseRankingItem(jsonIn);
	}

	// Same URL as getUserRank but without taplerId, plus paging parameters built from startIndex
	// and resultSize by appendPagingQueries2.
	@Override
	public List<GameRankingItem> getRankings(TaplerOwner owner, String leaderboardId, String sortFilter, int startIndex,
			int resultSize) {
		final WebServiceUrlBuilder uriBuilder = newUrlBuilder();
		uriBuilder.appendPath("leaderboards");
		uriBuilder.appendPath(leaderboardId);
		uriBuilder.addQuery(QUERY_KIND, "highscore");
		uriBuilder.addQuery(QUERY_SORT_FILTER, sortFilter);
		appendPagingQueries2(uriBuilder, startIndex, resultSize);
		TaplerMiniServiceClient.appendAuthToken(uriBuilder, owner);
		final String url = uriBuilder.build();
		final JSONArray array = getUrlAsJSONArray(url);
		return parseRankingItems(array);
	}

	// Posts to leaderboards/{leaderboardId}/highscores with a body built from a fresh
	// GameRankingItem, and returns postContent's result.
	@Override
	public boolean submitScore(TaplerOwner owner, String leaderboardId, long score, String location) {
		final WebServiceUrlBuilder uriBuilder = newUrlBuilder();
		uriBuilder.appendPath("leaderboards");
		uriBuilder.appendPath(leaderboardId);
		uriBuilder.appendPath("highscores");
		uriBuilder.addQuery(QUERY_TAPLER_ID, owner.getUserId());
		TaplerMiniServiceClient.appendAuthToken(uriBuilder, owner);
		final String url = uriBuilder.build();
		final GameRankingItem item = new GameRankingItem();
		item.setScore(score);
		// The owner becomes the item's user, so serializeRankingItem writes it as the "tapler"
		// property of the body.
		item.setUser(owner);
		item.setLocation(location);
		final String request = serializeRankingItem(item);
		return postContent(url, request);
	}
}
