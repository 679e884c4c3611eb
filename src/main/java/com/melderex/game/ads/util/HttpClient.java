package com.melderex.game.ads.util;

import com.dormerex.util.FileSystemUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET (java.net, so the JVM's proxy settings apply).
 */
public class HttpClient {
	private int connectTimeout;
	private int readTimeout;

	public void setConnectTimeout(int ms) {
		connectTimeout = ms;
	}

	public void setReadTimeout(int ms) {
		readTimeout = ms;
	}

	/** The body of the answer as UTF-8 text; useCaches lets a cached answer serve. */
	public String getMethod(String url, boolean useCaches) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setUseCaches(useCaches);
		try {
			return new String(FileSystemUtil.readAll(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
