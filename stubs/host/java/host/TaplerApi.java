// Stand-in for the game-services server's Tapler API (/tapler/v1/...): accounts, friends, messages, badges.
package host;

import com.dormerex.model.TaplerMessageType;

import host.GameServer.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class TaplerApi {
	private final GameServer server;

	TaplerApi(GameServer server) {
		this.server = server;
	}

	Object handle(Call c, List<String> p) throws Exception {
		String a = p.get(0), b = p.size() > 1 ? p.get(1) : null, d = p.size() > 2 ? p.get(2) : null;
		if (a.equals("badges")) {
			JSONArray out = new JSONArray();
			for (JSONObject badge : GameServer.list(server.seed.getJSONArray("badges"))) {
				if (badge.getLong("creationDate") > c.num("lastModified", 0)) {
					out.put(badge);
				}
			}
			return out;
		} else if (a.equals("apps") && d != null) {
			if (c.post() && d.equals("comments")) {
				return post(c, server.auth(c, null), b, "PostComment", "comment");
			}
			return messages(c, m -> b.equals(m.optString("packageName")));
		} else if (!a.equals("taplers")) {
			return null;
		} else if (b == null) {
			List<Integer> found = new ArrayList<>();
			for (JSONObject u : server.users.values()) {
				String q = c.q("query");
				if (q != null ? u.optString("nickName").toLowerCase().contains(q.toLowerCase()) && !q.isEmpty()
						: GameServer.contains(u.optJSONArray("guids"), c.q("guid"))) {
					found.add(u.getInt("userId"));
				}
			}
			return views(GameServer.page(found, c), server.viewer(c));
		}
		switch (b) {
		case "signup":
			return "register".equals(c.q("kind")) ? register(c) : signUpDevice(c);
		case "signin":
			return signIn(c);
		case "signout":
			server.tokens.remove(c.q("token"));
			return 200;
		case "accountchecks":
			return "email".equals(c.q("kind")) ? taken("email", c.q("email"), null) : taken("nickName", c.q("username"), null);
		case "recovery-password":
			return taken("email", c.q("email"), null) ? 200 : 404;
		case "socials":
			JSONObject u = c.q("username") != null ? find("nickName", c.q("username")) : server.user(c.q("taplerId"));
			return u == null ? null : server.view(u.getInt("userId"), server.viewer(c));
		}
		JSONObject user = server.user(b);
		if (user == null) {
			return null;
		}
		int id = user.getInt("userId");
		if (d == null) {
			return c.post() ? profile(c, user, server.auth(c, b)) : null;
		}
		Set<Integer> followings = server.follows.get(id);
		switch (d) {
		case "followings":
		case "followers":
			if (c.post()) {
				return follow(c, server.auth(c, b));
			}
			List<Integer> ids = new ArrayList<>();
			for (int other : server.users.keySet()) {
				if (d.equals("followings") ? followings.contains(other) : server.follows.get(other).contains(id)) {
					ids.add(other);
				}
			}
			Integer viewer = server.viewer(c);
			return views(GameServer.page(ids, c), viewer != null ? viewer : id);
		case "unfollowings":
			server.auth(c, b);
			followings.remove((int) c.num("followingId", -1));
			return 200;
		case "checkins":
			server.auth(c, b);
			if (c.q("pname") == null) {
				return 400;
			}
			server.addMessage(id, c.q("pname"), "CheckIn", "checked in at #" + c.q("appName") + "|" + c.q("pname") + "#", null);
			return server.award(id, 10, "checkin");
		case "messages":
			if (c.post()) {
				return post(c, server.auth(c, b), null, null, "post");
			}
			String kind = String.valueOf(c.q("kind"));
			return messages(c, m -> {
				int author = m.optInt("taplerId");
				return kind.equals("tapler") ? author == id
						: followings.contains(author) || (kind.equals("all") && author == id);
			});
		}
		return null;
	}

	private JSONArray views(JSONArray ids, Integer viewer) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			out.put(server.view(ids.getInt(i), viewer));
		}
		return out;
	}

	private JSONObject find(String key, String value) {
		for (JSONObject u : server.users.values()) {
			if (value != null && !value.isEmpty() && value.equalsIgnoreCase(u.optString(key))) {
				return u;
			}
		}
		return null;
	}

	/** Whether another user than except already has this email or nick name. */
	private boolean taken(String key, String value, JSONObject except) {
		JSONObject u = find(key, value);
		return u != null && u != except;
	}

	/** kind=unregister: the device's anonymous account, or a new one when createNew. */
	private Object signUpDevice(Call c) throws Exception {
		String guid = c.q("guid");
		if (guid == null || guid.isEmpty()) {
			return 400;
		}
		JSONObject found = null;
		if (!Boolean.parseBoolean(c.q("createNew"))) {
			for (JSONObject u : server.users.values()) {
				if ("UnRegistered".equals(u.optString("type")) && GameServer.contains(u.optJSONArray("guids"), guid)) {
					found = u;
				}
			}
		}
		if (found == null) {
			found = server.newUser(new JSONObject().put("type", "UnRegistered").put("nickName", "")
					.put("guids", new JSONArray().put(guid)));
		}
		return signedIn(c, found);
	}

	/** kind=register: names the device's account (taplerId) or makes a new one, with email and password. */
	private Object register(Call c) throws Exception {
		String email = c.q("email"), password = c.q("password"), name = c.q("username"), guid = c.q("guid");
		if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
			return 400;
		}
		JSONObject u = server.user(c.q("taplerId"));
		if (u == null || !GameServer.contains(u.optJSONArray("guids"), guid)) {
			u = server.newUser(new JSONObject().put("nickName", "").put("guids", new JSONArray()));
		}
		if (taken("email", email, u) || taken("nickName", name, u)) {
			return 409;
		}
		u.put("type", "Registered").put("email", email).put("password", password);
		if (name != null && !name.isEmpty()) {
			u.put("nickName", name);
		}
		u.put("gender", c.q("gender")).put("phone", c.q("phone"));
		if (c.q("avatar") != null) {
			u.put("avatarId", c.num("avatar", 0));
		}
		if (c.q("avatarUrl") != null && !c.q("avatarUrl").isEmpty()) {
			u.put("avatar", c.q("avatarUrl"));
		}
		return signedIn(c, u);
	}

	/** kind=register: email and password; kind=unregister: an account bound to this device. */
	private Object signIn(Call c) throws Exception {
		JSONObject u;
		if ("register".equals(c.q("kind"))) {
			u = find("email", c.q("email"));
			if (u == null || !u.optString("password").equals(c.q("password"))) {
				return 401;
			}
		} else {
			u = server.user(c.q("taplerId"));
			if (u == null || !GameServer.contains(u.optJSONArray("guids"), c.q("guid"))) {
				return 401;
			}
		}
		return signedIn(c, u);
	}

	private Object signedIn(Call c, JSONObject u) throws Exception {
		String guid = c.q("guid");
		if (guid != null && !GameServer.contains(u.getJSONArray("guids"), guid)) {
			u.getJSONArray("guids").put(guid);
		}
		int id = u.getInt("userId");
		server.newToken(c, id);
		return server.view(id, id);
	}

	/** kind=profile (gender, phone, avatar id or an uploaded image) or kind=password. */
	private Object profile(Call c, JSONObject u, int id) throws Exception {
		if ("password".equals(c.q("kind"))) {
			if (!u.optString("password").equals(c.q("oldpassword")) || c.q("newpassword") == null) {
				return 403;
			}
			u.put("password", c.q("newpassword"));
			server.newToken(c, id);
			return server.view(id, id);
		}
		u.put("gender", c.q("gender")).put("phone", c.q("phone"));
		if (c.body.length > 0) {
			String path = "/avatars/" + id + "-" + server.images.size() + ".png";
			server.images.put(path, c.body);
			u.put("avatar", GameServer.IMAGE_HOST + path.substring(1));
		} else if (c.q("avatar") != null) {
			u.put("avatarId", c.num("avatar", 0)).put("avatar", "");
		}
		return server.view(id, id);
	}

	private Object follow(Call c, int id) throws Exception {
		JSONObject friend = server.user(c.q("followingId"));
		if (friend == null || friend.getInt("userId") == id) {
			return friend == null ? 404 : 400;
		}
		boolean added = server.follows.get(id).add(friend.getInt("userId"));
		if (added) {
			server.addMessage(id, null, "Follow", "is now following @" + friend.optString("nickName"), null);
		}
		return server.award(id, added ? 5 : 0, "follow");
	}

	/** A posted message (the body's text and type) or app comment; the award for it. */
	private Object post(Call c, int id, String pkg, String type, String event) throws Exception {
		JSONObject m = c.json();
		String text = m.optString("message");
		if (text.isEmpty()) {
			return 400;
		}
		JSONObject icon = new JSONObject().put("avatar", m.optString("avatar")).put("icon", m.optInt("icon"));
		server.addMessage(id, pkg != null ? pkg : m.optString("packageName", null), type != null ? type : m.optString("type"),
				text, icon);
		return server.award(id, 1, event);
	}

	/** Newest first, at or before timeline (ms, 0 = now), of the type bits asked for, paged. */
	private JSONArray messages(Call c, java.util.function.Predicate<JSONObject> which) {
		long timeline = c.num("timeline", 0), mask = c.num("type", 0);
		List<JSONObject> out = new ArrayList<>();
		for (int i = server.messages.size() - 1; i >= 0; i--) {
			JSONObject m = server.messages.get(i);
			if ((timeline <= 0 || m.optLong("timestamp") <= timeline) && which.test(m)
					&& (mask == 0 || (TaplerMessageType.parse(m.optString("type")).value() & mask) != 0)) {
				out.add(m);
			}
		}
		return GameServer.page(out, c);
	}
}
