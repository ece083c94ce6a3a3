package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import app.sdk.AppSdk;

import android.util.Base64;

import java.util.Map;

/**
 * Keeps cached strings, each with its expiry time, in one preferences file of the application,
 * under the name "category/key".
 */
public class CacheStore {
    public SharedPreferences getPrefs() {
        return AppSdk.getApplication().getSharedPreferences("cache_store", Context.MODE_PRIVATE);
    }

    /**
     * data stays valid for timeGranu * timeDgr seconds.
     */
    public void put(String category, int timeGranu, int timeDgr, String key, String data) {
        long expireAt = System.currentTimeMillis() + 1000L * timeGranu * timeDgr;
        getPrefs().edit().putString(category + "/" + key, expireAt + "|" + data).apply();
    }

    public void remove(String category, String key) {
        getPrefs().edit().remove(category + "/" + key).apply();
    }

    /**
     * Returns null when the entry is missing or has expired.
     */
    public String get(String category, String key) {
        String entry = getPrefs().getString(category + "/" + key, null);
        if (entry == null || isExpired(entry)) {
            return null;
        }
        return entry.substring(entry.indexOf('|') + 1);
    }

    /** Bytes kept as Base64 text; valid for timeGranu * timeDgr seconds. */
    public void putBytes(String category, int timeGranu, int timeDgr, String key, byte[] data) {
        put(category, timeGranu, timeDgr, key, Base64.encodeToString(data, Base64.NO_WRAP));
    }

    /** The stored bytes, also when expired (so a failed request can still show them); null if none. */
    public byte[] getBytes(String category, String key) {
        String entry = getPrefs().getString(category + "/" + key, null);
        if (entry == null) {
            return null;
        }
        try {
            return Base64.decode(entry.substring(entry.indexOf('|') + 1), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** True while the entry exists and has not expired. */
    public boolean isValid(String category, String key) {
        return get(category, key) != null;
    }

    /**
     * Drops every expired entry.
     */
    public void flush() {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (isExpired((String) entry.getValue())) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    public static boolean isExpired(String entry) {
        return Long.parseLong(entry.substring(0, entry.indexOf('|'))) < System.currentTimeMillis();
    }
}
