// Stand-in for the ad-config server that the ad-config service (com.melderex.game.ads.view.AdService) asks.
package host;

/**
 * Answers GET http://ads-config.example/config?deviceId=... (routed on the game-services server
 * stand-in by Host) with {"key":k,"main_config":<the config encrypted for that device with k>,
 * "isTestMode":false}, or key 0 and a null main_config when the host set none. The config is
 * the file that system property ads.config names, else ads-config.json, until the host sets another.
 */
public class AdConfigServer {
	public static final String HOST = "ads-config.example";

	private static volatile String sConfig = java.util.Objects.requireNonNullElse(GameServer.setting("ads.config"), GameServer.read("/ads-config.json"));

	/** Routes HOST to this server and points the app's setting (system property solrelix.ads.server) at it. */
	public static void install() {
		GameServer.start().route(HOST, GameServer.own(c -> GameServer.sealed("main_config", sConfig, c.q("deviceId"))
				.put("isTestMode", false)));
		System.setProperty("solrelix.ads.server", "http://" + HOST);
	}

	/** The plain JSON config (MainConfigSpec's format) served from now on; null serves none. */
	public static void setConfig(String json) {
		sConfig = json;
	}
}
