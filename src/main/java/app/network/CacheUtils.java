package app.network;

import text.StringUtils;

import common.KeyValueStore;

/**
 * Keeps one signature string per cache key in KeyValueStore, using the cache key itself as the
 * store key.
 */
public class CacheUtils {
    public static String readCache(String cacheKey) {
        return KeyValueStore.getString(cacheKey);
    }

    /**
     * An empty key or signature is ignored, so any earlier value stays in place.
     */
    public static void writeCache(String cacheKey, String signature) {
        if (StringUtils.isEmpty(cacheKey)) {
            return;
        }
        if (StringUtils.isEmpty(signature)) {
            return;
        }
        KeyValueStore.putString(cacheKey, signature);
    }

    public static void removeCache(String cacheKey) {
        if (StringUtils.isEmpty(cacheKey)) {
            return;

        }
        KeyValueStore.remove(cacheKey);
    }
}
