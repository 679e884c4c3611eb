// Stand-in for the early Facebook Android SDK's JSON helper.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	private Util() {
	}

	/**
	 * Parses a reply; a reply carrying "error" throws it as a FacebookError.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getString("error"));
		}
		return json;
	}
}
