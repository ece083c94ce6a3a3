/*
 * Mutable record of one cache file's identity, path and sizes, filled by the controller and passed
 * to listener callbacks.
 */
package app.cache2;

public final class CacheNode {
     /**缓存歌曲信息*/
    public long cacheId;
     /**缓存品质*/
    public String quality;
     /** 缓存文件路径*/
    public String cacheFile;
     /**缓存文件大小*/
    public long cacheFileSize;
     /**本次播放流的总大小*/
    public long urlContentSize;

    @Override
    public String toString() {
        return "CacheFilterNode [cacheId=" + cacheId + ",\n quality=" + quality
                + ",\n cacheFile=" + cacheFile + ",\n cacheFileSize="
                + cacheFileSize + ",\n urlContentSize=" + urlContentSize + "]";
    }

}
