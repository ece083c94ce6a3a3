/*
 * Declares what a playback cache manager offers: preparing and releasing a video request at a
 * given quality, reporting readiness and download state, starting or resuming playback, finding or
 * deleting cache files, and clearing old cache.
 */
package app.obtarex;

import app.model.DownloadRequest;

public interface CacheController {
    // error codes
    int ERROR_URL_EMPTY = 1;
    /**
     * ObtaRexManager passes the literals 1, 3 and 4 to its failure callbacks, equal to
     * ERROR_URL_EMPTY, ERROR_NETWORK_ERROR and ERROR_FILEIO_ERROR; it never passes 2.
     */
    int ERROR_LOCALURL_EMPTY = 2;
    int ERROR_NETWORK_ERROR = 3;
    int ERROR_FILEIO_ERROR = 4;

    // lifecycle
    void prepare(DownloadRequest request, String quality);
    void release();
    void pause();

    // state checks
    boolean isReady();
    boolean isLocalPlaying();
    boolean isCacheActive();
    boolean isDownloading();
    boolean canPlayNow();
    int getState();

    // playback control
    void startPlay(DownloadRequest request, String quality);
    boolean continuePlay(DownloadRequest request, String quality, long position);
    boolean requestPlay(DownloadRequest request, String quality);

    // cache files
    boolean hasCache(DownloadRequest request);
    boolean hasCacheFile(DownloadRequest request, String quality);
    String getCacheFilePath(DownloadRequest request, String quality);
    void deleteBadCache(DownloadRequest request, String quality);

    // misc
    boolean updatePosition(DownloadRequest request);
    boolean resetLoading(DownloadRequest request, String quality);

    // cleanup
    void clearCache();
    void clearExpiredCache();
}
