package app.cache;

/**
 * Shared facade over one CacheStore. put, remove and get hold this object's lock, so those calls
 * through one instance run one at a time.
 */
public class CacheManager {

    public static CacheManager instance;
    public CacheStore store = new CacheStore();

    /**
     * Creates the instance on the first call. Afterwards it returns whatever the public field
     * holds.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }

        return instance;
    }

    /**
     * 将一条数据缓存
     *
     * @param category  数据种类
     * @param timeGranu 有效时间单位
     * @param timeDgr   有效时间/存活周期
     * @param key       关键字
     * @param data      数据
     */
    public synchronized void put(final String category, final int timeGranu, final int timeDgr, final String key, final String data) {
            store.put(category, timeGranu, timeDgr, key, data);
    }

    /**
     * 清除缓存中的一条数据
     *
     * @param category 数据种类
     * @param key      关键字
     */
    public synchronized void remove(final String category, final String key) {
            store.remove(category, key);
    }

    /**
     * 刷新缓存
     */
    public void flush() {
        store.flush();
    }

    /**
     * 获取某条数据缓存
     *
     * @param category 数据种类
     * @param key      关键字
     * @return 是否存在，若存在则返回
     */
    public synchronized String get(final String category, final String key) {
        return store.get(category, key);
    }

    public synchronized void putBytes(String category, int timeGranu, int timeDgr, String key, byte[] data) {
        store.putBytes(category, timeGranu, timeDgr, key, data);
    }

    public synchronized byte[] getBytes(String category, String key) {
        return store.getBytes(category, key);
    }

    public boolean isValid(String category, String key) {
        return store.isValid(category, key);
    }
}
