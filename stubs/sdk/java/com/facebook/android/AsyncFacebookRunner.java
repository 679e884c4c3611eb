// Stand-in for the early Facebook Android SDK's request runner: answers on another thread, from the session, with no network call.
package com.facebook.android;

import android.os.Bundle;

import org.json.JSONObject;

public class AsyncFacebookRunner {
	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, final Bundle parameters, String httpMethod, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onComplete(answer(parameters));
			}
		}.start();
	}

	/**
	 * A valid session publishes the message ("stream.publish") and gets the new post back; anything
	 * else is an error reply.
	 */
	private String answer(Bundle parameters) {
		if (!fb.isSessionValid()) {
			return "{\"error\":\"Invalid OAuth access token.\"}";
		}
		if (!"stream.publish".equals(parameters.getString("method"))) {
			return "{\"error\":\"Unknown method.\"}";
		}
		return "{\"id\":\"" + System.currentTimeMillis() + "\",\"message\":"
				+ JSONObject.quote(parameters.getString("message")) + "}";
	}
}
