/*
 * Wraps one CacheStore behind a lazily created shared manager and forwards each call to it with
 * the arguments unchanged. The writes, the text and byte reads, get, remove and the two cleaners
 * are synchronized, so those calls run one at a time on the manager instance. The other forwarding
 * methods call the store without taking that lock. The manager keeps no cache data of its own
 * beyond the store reference.
 */
package app.cachestore;

import android.os.Handler;

import log.Logger;
import app.cache.CacheStore;
import app.messages.CacheEntry;

public class CacheManager {
    /**
     * Set by getInstance on first use; being public, it can also be read or replaced directly.
     */
    public static CacheManager instance;
    /**
     * Created with the manager, and the only store that every forwarding method uses.
     */
    public CacheStore store = new CacheStore();

    public interface CacheSizeCallback {
        void onCacheSizes(String[] cacheKeys, long[] cacheSizes);
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards. The
     * null check is made while holding the class lock.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void prefetch(String[] arrUrl, CacheSizeCallback callback, Handler notifyHandler) {

    }

    public synchronized void put(String strCategory, int nMaxCount, int nExpire, String strKey, String strValue) {
        store.put(strCategory, nMaxCount, nExpire, strKey, strValue);
    }

    public synchronized void putBytes(String strCategory, int nMaxCount, int nExpire, String strKey, byte[] bytes) {
        store.putBytes(strCategory, nMaxCount, nExpire, strKey, bytes);
    }

    /**
     * The limits and the value argument are passed through as given; what they mean for a read is
     * decided by CacheStore.
     */
    public synchronized String get(String strCategory, int nMaxCount, int nExpire, String strKey, String strValue) {
        return store.get(strCategory, nMaxCount, nExpire, strKey, strValue);
    }

    public synchronized void cleanCategory(String strCategory) {
        Logger.log("CacheMgr", "[cleanCategory] clean " + strCategory);
        store.cleanCategory(strCategory);
    }

    /**
     * Not synchronized, so it can run at the same time as a locked put or get from another thread.
     */
    public void evictExpired() {
        store.evictExpired();
    }

    public synchronized void cleanAll() {
        // Uses the same bracketed tag as cleanCategory, so both show up under one search in the
        // log.
        Logger.log("CacheMgr", "[cleanCategory] clean all category");
        store.cleanAll();
    }

    public synchronized void remove(String strCategory, String strKey) {
        store.remove(strCategory, strKey);
    }

    public CacheEntry getEntry(String strCategory, String strKey) {
        return store.getEntry(strCategory, strKey);
    }

    public String getString(String strCategory, String strKey) {
        return store.getString(strCategory, strKey);
    }

    public void compact() {
        store.compact();
    }

    public boolean contains(String strCategory, String strKey) {
        return store.contains(strCategory, strKey);
    }

    public boolean isValid(String strCategory, String strKey) {
        return store.isValid(strCategory, strKey);
    }

    public void flush() {
        store.flush();
    }

    public synchronized String getText(String strCategory, String strKey) {
        return store.getText(strCategory, strKey);
    }

    public synchronized byte[] getBytes(String strCategory, String strKey) {
        return store.getBytes(strCategory, strKey);
    }
}
