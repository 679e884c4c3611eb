package com.melderex.game.ads.util;

import org.json.JSONObject;

public class JsonHelper {

    /**
     * 1. json에서 받아온 값이 String Type에 대하여 {"a":null}로 표시를 하는데,
     * 	json object.optString로 조회하면 null을 문자열 "null"로 치환하여 체크를 하게 된다.
     *  따라서 별도의 json object.isNull을 통해 null을 구분해야 한다.
     */
	
	public static String getOptString(JSONObject obj, String key, String defaultValue) {
		if (obj.isNull(key)) {
			return defaultValue;
		}
		
		// A missing key also yields defaultValue; non-string values come back in string form.
		return obj.optString(key, defaultValue);
	}
	
}
