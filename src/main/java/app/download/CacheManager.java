package app.download;

import android.net.Uri;

import java.io.File;

import app.model.DownloadRequest;
import app.util.Prefs;

/**
 * Where the finished video files of each item and quality are, kept in the preferences so they are
 * found again after a restart.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    private static String key(DownloadRequest request, String quality) {
        return "video_cache_" + request.id + "_" + quality;
    }

    /** The file registered for the item, if it is still there. */
    public Uri findCache(DownloadRequest request, String quality) {
        String path = Prefs.getString(key(request, quality), null);
        return path != null && new File(path).exists() ? Uri.fromFile(new File(path)) : null;
    }

    public boolean isCached(DownloadRequest request, String quality) {
        return request != null && findCache(request, quality) != null;
    }

    public void removeCache(DownloadRequest request, String quality) {
        if (request != null) {
            Prefs.removeKey(key(request, quality));
        }
    }

    public void addCache(DownloadRequest request, String quality, String path) {
        if (request != null) {
            Prefs.saveString(key(request, quality), path);
        }
    }
}
