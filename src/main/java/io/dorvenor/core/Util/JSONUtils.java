package io.dorvenor.core.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Puts the value under the key; a null value leaves the key out.
     */
    public static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean get(JSONObject object, String key, boolean defaultValue) {
        return object.optBoolean(key, defaultValue);
    }
}
