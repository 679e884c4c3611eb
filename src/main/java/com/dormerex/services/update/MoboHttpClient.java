/*
 * Performs a blocking GET with 30-second connect and read timeouts and reads the whole body into
 * memory. The body is wrapped in a Response that decodes it as UTF-8 on request. Any status
 * outside 200 to 299 becomes an IOException naming the code and URL.
 */
package com.dormerex.services.update;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.FileSystemUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GETs; a reply other than 2xx is an IOException.
 */
@SdkExportModules(SdkModule.None)
public class MoboHttpClient {
	private static final int TIMEOUT = 30000;

	public static class Response {
		private final byte[] mBody;

		Response(byte[] body) {
			mBody = body;
		}

		public String asString() throws IOException {
			return new String(mBody, "UTF-8");
		}
	}

	public Response get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			return new Response(FileSystemUtil.readAll(connection.getInputStream()));
		} finally {
			// Runs after a full read and after the status exception alike.
			connection.disconnect();
		}
	}
}
