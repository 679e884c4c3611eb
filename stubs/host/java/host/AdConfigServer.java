// Stand-in for the ad-config server that the ad-config service (com.melderex.game.ads.view.AdService) asks.
package host;

import com.dormerex.services.update.MoboSecurityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Answers GET http://ads-config.example/config?deviceId=... (routed on the game-services server
 * stand-in by Host) with {"key":k,"main_config":<the config encrypted for that device with k>,
 * "isTestMode":false}, or {"key":0,"main_config":null} when the host set none. The config is
 * ads-config.json until the host sets another.
 */
public class AdConfigServer implements HttpHandler {
	public static final String HOST = "ads-config.example";

	private static volatile String sConfig = read("/ads-config.json");

	/** Routes HOST to this server and points the app's setting (system property solrelix.ads.server) at it. */
	public static void install() {
		GameServer.start().route(HOST, new AdConfigServer());
		System.setProperty("solrelix.ads.server", "http://" + HOST);
	}

	/** The plain JSON config (MainConfigSpec's format) served from now on; null serves none. */
	public static void setConfig(String json) {
		sConfig = json;
	}

	static String read(String resource) {
		try (InputStream in = AdConfigServer.class.getResourceAsStream(resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		String deviceId = GameServer.parseQuery(ex.getRequestURI().getRawQuery()).get("deviceId");
		String config = sConfig;
		JSONObject out = new JSONObject();
		try {
			if (config == null) {
				out.put("key", 0).put("main_config", JSONObject.NULL);
			} else {
				long key = new Random().nextLong() & Long.MAX_VALUE | 1;
				out.put("key", key).put("main_config", MoboSecurityUtil.encrypt(config, key, deviceId)).put("isTestMode", false);
			}
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		GameServer.reply(ex, out);
	}
}
