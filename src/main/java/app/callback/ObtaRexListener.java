package app.callback;

import android.net.Uri;

/** What ObtaRexManager reports about the source it found for a video. */
public interface ObtaRexListener {
    void onProxyChanged(boolean useProxy);

    void onDownloadedFile(Uri uri);

    void onCachedFile(Uri uri, boolean finished);

    void onCacheStart();

    void onDownloadProgress(int progress);

    void onCacheLength(long length);

    void onCacheFailed(int code);

    void onCacheFileReady(String path);

    void onUrlFailed(int code);

    void onPlayUrl(Uri uri);
}
