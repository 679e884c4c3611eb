// Stand-in for the game-services server's market API (/market/v1/...): app lists and app details.
package host;

import host.GameServer.Call;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MarketApi {
	private final GameServer server;

	MarketApi(GameServer server) {
		this.server = server;
	}

	Object handle(Call c, List<String> p) throws Exception {
		List<JSONObject> apps = GameServer.list(server.seed.getJSONArray("apps"));
		if (p.get(0).equals("details")) {
			for (JSONObject app : apps) {
				if (c.q("name") != null ? c.q("name").equals(app.optString("name")) : app.optString("packageName").equals(c.q("pname"))) {
					JSONObject out = new JSONObject().put("app", app);
					return Boolean.parseBoolean(c.q("full")) ? out.put("extend", app.optJSONObject("extend")) : out;
				}
			}
			return null;
		} else if (!p.get(0).equals("apps")) {
			return null;
		}
		// type, category and FREE/PAID filter; "hottest" and "popular" sort by heat and installs, other orders are the apps' lists
		String order = String.valueOf(c.q("sortOrder")), filter = String.valueOf(c.q("filter"));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject app : apps) {
			boolean free = app.optString("price", "0").matches("0?(\\.0+)?");
			if ((c.q("type") == null || c.q("type").equals(app.optString("type")))
					&& (c.q("category") == null || c.q("category").equals(app.optString("category")))
					&& !(filter.equals("FREE") && !free) && !(filter.equals("PAID") && free)
					&& (order.matches("hottest|popular") || GameServer.contains(app.optJSONArray("lists"), order))) {
				out.add(app);
			}
		}
		if (order.matches("hottest|popular")) {
			out.sort(Comparator.comparingInt(a -> -a.optInt(order.equals("hottest") ? "heat" : "installCount")));
		}
		return GameServer.page(out, c);
	}
}
