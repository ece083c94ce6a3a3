/*
 * Declares the cache operations for one download request at a time: bind a request, create or
 * reopen a partial file, append bytes at offsets, then save it as partial or finished and move the
 * finished file out.
 */
package app.cache2;

import android.net.Uri;

import app.model.DownloadRequest;

import java.io.File;

public interface CacheController {

    void pause();

    void reset(boolean resetAll);

    void saveUnfinished(DownloadRequest info);

    Uri getFinishedUri();

    void appendData(DownloadRequest info, byte[] head, int length,
                           long beginPos);

    void release();

    void loadUnfinishedFile(DownloadRequest info, int beginPos,
                                   long fileLength);

    String moveToFinished();

    void createCacheFile(DownloadRequest info, byte[] head,
                                long fileLength, long beginPos);

    void saveFinished(DownloadRequest info);

    File getUnfinishedFile(DownloadRequest info);

    Uri getUnfinishedUri();

    void setMvInfo(DownloadRequest mvInfo, String actualFormat);

    boolean hasUnfinishedFile(DownloadRequest mvInfo);

    /**
     * Suffixes of the cache file: the first marks a partial download, the second a complete one.
     */
    String EXT_UNFINISH = ".cat";
    String EXT_FINISH = ".mp4";
}
