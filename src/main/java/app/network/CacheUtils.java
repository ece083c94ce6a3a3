package app.network;

import android.text.TextUtils;

import app.util.Prefs;

/**
 * Keeps one signature string per cache key in Prefs, using the cache key itself as the
 * store key.
 */
public class CacheUtils {
    public static String readCache(String cacheKey) {
        return Prefs.getString(cacheKey);
    }

    /**
     * An empty key or signature is ignored, so any earlier value stays in place.
     */
    public static void writeCache(String cacheKey, String signature) {
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }
        if (TextUtils.isEmpty(signature)) {
            return;
        }
        Prefs.saveString(cacheKey, signature);
    }

    public static void removeCache(String cacheKey) {
        if (TextUtils.isEmpty(cacheKey)) {
            return;

        }
        Prefs.removeKey(cacheKey);
    }
}
