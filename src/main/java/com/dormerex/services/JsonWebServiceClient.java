package com.dormerex.services;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A web service client whose answers are JSON. Reading helpers give null (or false) on a failed
 * call or a body that does not parse.
 */
@SdkExportModules(SdkModule.None)
public class JsonWebServiceClient extends WebServiceClient {

    private static final String TAG = JsonWebServiceClient.class.getSimpleName();

    public JsonWebServiceClient(String baseUrl) {
        super(baseUrl);
    }

    /**
     * Writes name and value as a member; a null value is written as JSON null, not skipped.
     */
    public static void addProperty(JSONStringer stringer, String name, Object value) throws JSONException {
        stringer.key(name).value(value == null ? JSONObject.NULL : value);
    }

    /**
     * The array's items as strings, or null for a null array.
     */
    public static String[] parseStringArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] items = new String[array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = array.isNull(i) ? null : array.optString(i);
        }
        return items;
    }

    public JSONArray getUrlAsJSONArray(String url) {
        String body = decodeEntityAsString(getUrl(url));
        try {
            return body == null ? null : new JSONArray(body);
        } catch (JSONException e) {
            Log.w(TAG, "Not a JSON array from %s", url);
            return null;
        }
    }

    public JSONObject getUrlAsJSONObject(String url) {
        return decodeEntityAsJSONObject(getUrl(url));
    }

    public JSONObject decodeEntityAsJSONObject(HttpEntity entity) {
        String body = decodeEntityAsString(entity);
        try {
            return body == null ? null : new JSONObject(body);
        } catch (JSONException e) {
            Log.w(TAG, "Not a JSON object: %s", body);
            return null;
        }
    }

    /**
     * True only for a body "true" (case and surrounding blanks ignored).
     */
    public boolean decodeEntityAsBoolean(HttpEntity entity) {
        String body = decodeEntityAsString(entity);
        return body != null && "true".equalsIgnoreCase(body.trim());
    }

    private static String decodeEntityAsString(HttpEntity entity) {
        try {
            return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
