/*
 * Callbacks that report each stage of a cache file's life, each passing the shared node.
 */
package app.cache2;

public interface CacheListener {

    void onCacheStopped(CacheNode node);

    void onCacheError(CacheNode node, Exception ex);

    void onCacheSaved(CacheNode node);

    void onCacheCreated(CacheNode node);

    void onCacheLoaded(CacheNode node, long size);

    void onCacheProgress(CacheNode node, int progress);

}
