/*
 * Copies the top-level entries of a JSON object into an Android Bundle. Int, double and boolean
 * values keep their types, and every other value is stored as its string form.
 */
package app.json;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonBundleConverter {
    public static Bundle toBundle(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        // A null object gives an empty Bundle, never null.
        if (jsonObject == null || jsonObject.keys() == null) {
            return bundle;
        }

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // A key whose read fails is skipped without stopping the copy.
            try {
                Object value = jsonObject.get(key);
                if (value == null) {
                    continue;
                }

                // Example: {"a":1,"b":2.5,"c":true,"d":[1]} gives int a=1, double b=2.5, boolean
                // c=true and string d="[1]"; long values and nested objects also become strings.
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    bundle.putString(key, value.toString());
                }
            } catch (Exception ignored) {
            }
        }
        return bundle;

    }



}
