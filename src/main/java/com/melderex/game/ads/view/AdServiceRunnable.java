package com.melderex.game.ads.view;

import com.dormerex.services.update.MoboDeviceContext;
import com.dormerex.services.update.MoboPreferences;
import com.melderex.game.ads.util.ConfigHelper;
import com.melderex.game.ads.util.HttpClient;
import com.solrelix.ads.util.LogHelper;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * The ad-config service's worker. It asks the ad-config server (the URL in system property
 * solrelix.ads.server; none, no fetch) for this device's config:
 * GET &lt;server&gt;/config?pname=&lt;package&gt;&amp;deviceId=&lt;device id&gt;, answered with
 * {"key":&lt;long&gt;,"main_config":&lt;MoboSecurityUtil.encrypt(config, key, deviceId)&gt;,"isTestMode":&lt;bool&gt;}
 * (key 0 and no main_config when there is none). It stores the three for ConfigHelper, then
 * stops the service.
 */
final class AdServiceRunnable implements Runnable {
	static final String SERVER_PROPERTY = "solrelix.ads.server";

	private final AdService service;

	AdServiceRunnable(AdService service) {
		this.service = service;
	}

	public void run() {
		String server = System.getProperty(SERVER_PROPERTY);
		try {
			if (server != null) {
				String deviceId = new MoboDeviceContext(service).getDeviceId();
				HttpClient client = new HttpClient();
				client.setConnectTimeout(10000);
				client.setReadTimeout(10000);
				JSONObject reply = new JSONObject(client.getMethod(server + "/config?pname="
						+ URLEncoder.encode(service.getPackageName(), "UTF-8")
						+ "&deviceId=" + URLEncoder.encode(String.valueOf(deviceId), "UTF-8"), false));
				MoboPreferences.getPreferences(service, ConfigHelper.PREFERENCES_NAME).edit()
						.putString("main_config", service.getJsonString(reply, "main_config", null))
						.putLong("key", reply.optLong("key"))
						.putBoolean("isTestMode", reply.optBoolean("isTestMode")).commit();
			}
		} catch (Exception e) {
			LogHelper.e(service.tag, "ad config not fetched: " + e);
		}
		service.stopSelf();
	}
}
