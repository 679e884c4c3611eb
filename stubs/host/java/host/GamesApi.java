// Stand-in for the game-services server's game API (/v1/...): leaderboards, achievements, storage, challenges, news.
package host;

import host.GameServer.Call;
import host.GameServer.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GamesApi {
	private static final long DAY = 24 * 3600 * 1000L;
	private static final int MAX_STORAGE = 4096;

	private final GameServer server;
	/** board id → user id → {score, location} */
	private final Map<String, Map<Integer, JSONObject>> mScores = new HashMap<>();
	/** pname/userId → achievement id → grant time */
	private final Map<String, Map<String, Long>> mGranted = new HashMap<>();
	private final Map<String, byte[]> mStorage = new HashMap<>();
	private final Map<String, JSONObject> mChallenges = new LinkedHashMap<>();
	private final Set<String> mRead = new HashSet<>();
	final List<JSONObject> mTracks = new ArrayList<>();

	GamesApi(GameServer server) throws Exception {
		this.server = server;
		for (JSONObject e : GameServer.list(server.seed.getJSONArray("scores"))) {
			mScores.computeIfAbsent(e.getString("leaderboardId"), k -> new HashMap<>()).put(e.getInt("userId"), e);
		}
		for (JSONObject ch : GameServer.list(server.seed.getJSONArray("challenges"))) {
			mChallenges.put(ch.getString("challengeId"), ch);
		}
	}

	Object handle(Call c, List<String> p) throws Exception {
		String b = p.size() > 1 ? p.get(1) : null;
		switch (p.get(0)) {
		case "leaderboards":
			JSONObject board = b == null ? null : find("leaderboards", "leaderboardId", b);
			if (b == null) {
				return select("leaderboards", "pname", c.q("pname"), null, 0);
			} else if (board == null) {
				return null;
			}
			return p.size() > 2 ? submit(c, board) : rankings(c, board);
		case "achievements":
			if (c.post()) {
				return grant(c);
			} else if (c.q("taplerId") != null) {
				return userAchievements(c);
			}
			return select("achievements", "pname", c.q("pname"), "lastModified", c.num("lastModified", 0));
		case "announcements":
			return select("announcements", null, null, "lastModified", c.num("lastModified", 0));
		case "storage":
			String key = c.q("pname") + "/" + server.auth(c, c.q("taplerId"));
			if (!c.post()) {
				return mStorage.get(key);
			} else if (c.body.length > MAX_STORAGE) {
				return 413;
			}
			mStorage.put(key, c.body);
			return 200;
		case "challenges":
			expireChallenges();
			return c.post() ? changeChallenge(c, b) : challenges(c, b, p.size() > 2 || "history".equals(b));
		case "news":
			return b == null ? news(c) : read(c);
		case "newstrack":
			for (JSONObject t : GameServer.list(c.jsonArray())) {
				mTracks.add(t);
			}
			return 200;
		}
		return null;
	}

	private JSONObject find(String list, String key, String value) throws Exception {
		for (JSONObject o : GameServer.list(server.seed.getJSONArray(list))) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The seed entries whose key is value (if given) and whose time field is after since. */
	private JSONArray select(String list, String key, String value, String time, long since) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : GameServer.list(server.seed.getJSONArray(list))) {
			if ((key == null || o.optString(key).equals(value)) && (time == null || o.optLong(time) > since)) {
				out.put(o);
			}
		}
		return out;
	}

	// ---- leaderboards

	/** One entry per user (the best), ranked by the board's order: everybody, the caller's friends, or their region. */
	private Object rankings(Call c, JSONObject board) throws Exception {
		Integer viewer = server.viewer(c);
		Map<Integer, JSONObject> all = mScores.getOrDefault(board.getString("leaderboardId"), new HashMap<>());
		JSONObject own = viewer == null ? null : all.get(viewer);
		List<Integer> ids = new ArrayList<>();
		for (int id : all.keySet()) {
			String filter = String.valueOf(c.q("sortFilter"));
			if (filter.equals("FriendlyOnly") ? viewer != null && (id == viewer || server.follows.get(viewer).contains(id))
					: !filter.equals("Region") || own == null
							|| own.optString("location").equals(all.get(id).optString("location"))) {
				ids.add(id);
			}
		}
		boolean asc = "ASC".equals(board.optString("sortOrder"));
		ids.sort(Comparator.comparingLong(id -> asc ? all.get(id).optLong("score") : -all.get(id).optLong("score")));
		List<JSONObject> items = new ArrayList<>();
		int rank = 0;
		for (int i = 0; i < ids.size(); i++) {
			JSONObject e = all.get(ids.get(i));
			if (i == 0 || e.optLong("score") != all.get(ids.get(i - 1)).optLong("score")) {
				rank = i + 1;
			}
			JSONObject item = new JSONObject().put("tapler", server.view(ids.get(i), viewer)).put("score", e.optLong("score"))
					.put("rank", rank).put("location", e.optString("location"));
			if (String.valueOf(ids.get(i)).equals(c.q("taplerId"))) {
				return item;
			}
			items.add(item);
		}
		return c.q("taplerId") != null ? null : GameServer.page(items, c);
	}

	/** Keeps the user's best score on the board. */
	private Object submit(Call c, JSONObject board) throws Exception {
		int id = server.auth(c, c.q("taplerId"));
		JSONObject body = c.json();
		if (!body.has("score")) {
			return 400;
		}
		Map<Integer, JSONObject> all = mScores.computeIfAbsent(board.getString("leaderboardId"), k -> new HashMap<>());
		JSONObject best = all.get(id);
		long score = body.getLong("score");
		boolean asc = "ASC".equals(board.optString("sortOrder"));
		if (best == null || (asc ? score < best.getLong("score") : score > best.getLong("score"))) {
			all.put(id, new JSONObject().put("score", score).put("location", body.optString("location")));
		}
		return 200;
	}

	// ---- achievements

	private Object userAchievements(Call c) throws Exception {
		JSONObject u = server.user(c.q("taplerId"));
		if (u == null) {
			return null;
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, Long> e : mGranted.getOrDefault(c.q("pname") + "/" + u.getInt("userId"), new HashMap<>()).entrySet()) {
			out.put(new JSONObject().put("achievementId", e.getKey()).put("timestamp", e.getValue()));
		}
		return out;
	}

	/** Grants the posted achievements of the package's catalogue (the first grant time stays). */
	private Object grant(Call c) throws Exception {
		int id = server.auth(c, c.q("taplerId"));
		List<JSONObject> list = GameServer.list(c.jsonArray());
		for (JSONObject a : list) {
			JSONObject known = find("achievements", "achievementId", a.optString("achievementId"));
			if (known == null || !known.optString("pname").equals(c.q("pname"))) {
				return 400;
			}
		}
		Map<String, Long> granted = mGranted.computeIfAbsent(c.q("pname") + "/" + id, k -> new LinkedHashMap<>());
		for (JSONObject a : list) {
			granted.putIfAbsent(a.getString("achievementId"), a.optLong("timestamp", System.currentTimeMillis()));
		}
		return 200;
	}

	// ---- challenges

	private void expireChallenges() throws Exception {
		long now = System.currentTimeMillis();
		for (JSONObject ch : mChallenges.values()) {
			String st = ch.optString("status");
			if ((st.equals("Pending") && ch.optLong("acceptDeadline") < now)
					|| (st.equals("Accepted") && ch.optLong("completeDeadline") < now)) {
				ch.put("status", "Expired");
			}
		}
	}

	private JSONObject render(JSONObject ch, Integer viewer) throws Exception {
		JSONObject out = new JSONObject(ch.toString());
		out.remove("creatorId");
		out.remove("receiverId");
		out.put("creator", server.view(ch.getInt("creatorId"), viewer));
		if (ch.has("receiverId")) {
			out.put("receiver", server.view(ch.getInt("receiverId"), viewer));
		}
		return out;
	}

	/** Public list: open challenges of the package (and square); a user's own ones; a user's history. */
	private Object challenges(Call c, String userId, boolean history) throws Exception {
		Integer viewer = userId == null ? null : server.auth(c, history && "history".equals(userId) ? null : userId);
		String pname = c.q("pname"), square = c.q("csquare");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject ch : mChallenges.values()) {
			String st = ch.getString("status");
			boolean party = viewer != null && (ch.getInt("creatorId") == viewer || ch.optInt("receiverId", -1) == viewer);
			// The user's list holds what they created and may still change or send again; history what they played or let expire.
			boolean wanted = viewer == null ? st.equals("Pending") && !ch.has("receiverId")
					: history ? party && st.matches("Accepted|Completed|Expired") : ch.getInt("creatorId") == viewer && st.matches("Pending|Accepted|Expired");
			if (wanted && (pname == null || pname.equals(ch.optString("packageName")))
					&& (square == null || square.equals(ch.optString("squareId")))) {
				out.add(ch);
			}
		}
		String order = viewer == null ? String.valueOf(c.q("sortOrder")) : "lastModified";
		out.sort(Comparator.comparingLong(ch -> order.equals("stake") ? -ch.optLong("stake")
				: order.equals("ranking") ? -ch.optJSONObject("creatorScore").optLong("score")
						: -ch.optLong(order.equals("lastModified") ? "lastModified" : "createTime")));
		JSONArray page = GameServer.page(out, c), rendered = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			rendered.put(render(page.getJSONObject(i), viewer));
		}
		return rendered;
	}

	private Object changeChallenge(Call c, String squareOrResult) throws Exception {
		long now = System.currentTimeMillis();
		String action = "result".equals(squareOrResult) ? "result" : String.valueOf(c.q("action"));
		if (c.q("action") == null && !action.equals("result")) {
			return createChallenge(c, squareOrResult, now);
		}
		int id = server.auth(c, c.q("taplerId"));
		JSONObject ch = mChallenges.get(c.q("challengeId"));
		if (ch == null) {
			return null;
		}
		boolean creator = ch.getInt("creatorId") == id;
		String status = ch.getString("status");
		JSONObject body = action.matches("update|accept|result") ? c.json() : null;
		switch (action) {
		case "update":
			check(creator, status.equals("Pending"));
			ch.put("shout", body.optString("shout", ch.optString("shout"))).put("stake", body.optInt("stake", ch.optInt("stake")));
			if (body.has("receiver")) {
				ch.put("receiverId", receiver(body));
			}
			break;
		case "accept":
		case "decline":
			check(!creator && ch.optInt("receiverId", id) == id, status.equals("Pending"));
			ch.put("receiverId", id).put("acceptOrDeclineTime", now).put("status", action.equals("accept") ? "Accepted" : "Rejected");
			if (body != null && body.has("receiverScore")) {
				ch.put("receiverScore", body.getJSONObject("receiverScore"));
			}
			break;
		case "cancel":
			check(creator, status.matches("Pending|Expired"));
			ch.put("status", "Canceled");
			break;
		case "deleteExpired":
			check(creator || ch.optInt("receiverId") == id, status.equals("Expired"));
			ch.put("status", "Deleted");
			break;
		case "result":
			check(ch.optInt("receiverId") == id, status.equals("Accepted") && body.has("receiverScore"));
			JSONObject score = body.getJSONObject("receiverScore");
			int result = body.optInt("result");
			if (result < 1 || result > 3) {
				// 1 receiver wins, 2 draw, 3 creator wins: the higher score wins.
				long mine = score.optLong("score"), theirs = ch.getJSONObject("creatorScore").optLong("score");
				result = mine > theirs ? 1 : mine == theirs ? 2 : 3;
			}
			ch.put("receiverScore", score).put("result", result).put("completeTime", now).put("status", "Completed");
			break;
		default:
			return 400;
		}
		ch.put("lastModified", now);
		return render(ch, id);
	}

	private Object createChallenge(Call c, String squareId, long now) throws Exception {
		int id = server.auth(c, null);
		JSONObject body = c.json();
		if (body.optJSONObject("creator") == null || body.getJSONObject("creator").optInt("userId") != id
				|| body.optJSONObject("creatorScore") == null) {
			return 400;
		}
		JSONObject ch = new JSONObject().put("challengeId", "c" + (mChallenges.size() + 1)).put("creatorId", id);
		ch.put("squareId", squareId != null ? squareId : body.optString("squareId", null));
		ch.put("packageName", c.q("pname")).put("versionCode", c.num("version", 0));
		ch.put("shout", body.optString("shout")).put("stake", body.optInt("stake"));
		ch.put("creatorScore", body.getJSONObject("creatorScore")).put("status", "Pending").put("result", 0);
		ch.put("createTime", now).put("lastModified", now).put("acceptDeadline", now + 3 * DAY).put("completeDeadline", now + 7 * DAY);
		if (body.has("receiver")) {
			ch.put("receiverId", receiver(body));
		}
		mChallenges.put(ch.getString("challengeId"), ch);
		return render(ch, id);
	}

	private int receiver(JSONObject body) {
		JSONObject u = server.user(body.optJSONObject("receiver").optString("userId"));
		if (u == null) {
			throw new Fail(404);
		}
		return u.optInt("userId");
	}

	/** 403 unless the caller may do it, 409 unless the challenge is in the state for it. */
	private static void check(boolean allowed, boolean state) {
		if (!allowed || !state) {
			throw new Fail(allowed ? 409 : 403);
		}
	}

	// ---- news

	/** Items of the asked display-type bits, unexpired, not cleared by a read on this device or by this user. */
	private Object news(Call c) throws Exception {
		long mask = c.num("displayType", 0), now = System.currentTimeMillis();
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject n : GameServer.list(server.seed.getJSONArray("news"))) {
			int clear = n.optInt("clearStyle");
			String id = n.getString("id");
			if ((n.optInt("displayStyle") & mask) != 0 && (n.optLong("expirationDate") == 0 || n.optLong("expirationDate") > now)
					&& !(clear == 1 && mRead.contains(c.q("deviceId") + "/" + id))
					&& !(clear == 2 && mRead.contains("user " + c.q("taplerId") + "/" + id))) {
				JSONObject item = new JSONObject(n.toString());
				if (n.has("customData")) {
					item.put("customData", n.get("customData").toString());
				}
				out.add(item);
			}
		}
		out.sort(Comparator.comparingInt(n -> -n.optInt("priority")));
		return new JSONArray(out);
	}

	private Object read(Call c) throws Exception {
		if (find("news", "id", c.q("newsId")) == null) {
			return null;
		}
		mRead.add(c.q("deviceId") + "/" + c.q("newsId"));
		if (c.q("taplerId") != null) {
			mRead.add("user " + c.q("taplerId") + "/" + c.q("newsId"));
		}
		return 200;
	}
}
