// Stand-in for the ad-config server that the ad-config service (com.melderex.game.ads.view.AdService) asks.
package host;

import com.dormerex.services.update.MoboSecurityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Answers GET http://ads-config.example/config?deviceId=... (through the game-services server
 * stand-in, by Host) with {"key":k,"main_config":<config encrypted for that device with key k>,
 * "isTestMode":false}, or {"key":0,"main_config":null} when the host set no config. The config
 * is ads-config.json until the host sets another.
 */
public class AdConfigServer implements HttpHandler {
	public static final String HOST = "ads-config.example";

	private static volatile String config = read("/ads-config.json");
	private final Random random = new Random();

	/** Routes HOST to this server and points the app's setting (system property solrelix.ads.server) at it. */
	public static void install() {
		GameServer.start().route(HOST, new AdConfigServer());
		System.setProperty("solrelix.ads.server", "http://" + HOST);
	}

	/** The plain JSON config served from now on (MainConfigSpec's format); null serves none. */
	public static void setConfig(String json) {
		config = json;
	}

	static String read(String resource) {
		try (InputStream in = AdConfigServer.class.getResourceAsStream(resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		String deviceId = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
			if (pair.startsWith("deviceId="))
				deviceId = URLDecoder.decode(pair.substring(9), "UTF-8");
		String current = config;
		String body = "{\"key\":0,\"main_config\":null}";
		if (current != null) {
			long key = 1 + random.nextInt(Integer.MAX_VALUE);
			String sealed = MoboSecurityUtil.encrypt(current, key, deviceId);
			body = "{\"key\":" + key + ",\"main_config\":\"" + sealed.replace("\n", "\\n") + "\",\"isTestMode\":false}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
