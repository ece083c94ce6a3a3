package app.common;

import org.json.JSONObject;

/** Reads org.json values with a default for a missing node or key, or a value of another type. */
public class JsonUtils {
    public static String getString(JSONObject obj, String key, String defaultValue) {
        return obj != null && obj.has(key) && !obj.isNull(key) ? obj.optString(key, defaultValue) : defaultValue;
    }

    public static int getInt(JSONObject obj, String key, int defaultValue) {
        return obj != null ? obj.optInt(key, defaultValue) : defaultValue;
    }

    public static boolean getBoolean(JSONObject obj, String key, boolean defaultValue) {
        return obj != null ? obj.optBoolean(key, defaultValue) : defaultValue;
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        return obj != null ? obj.optJSONObject(key) : null;
    }
}
