/*
 * Keeps one download request's bytes in a file under the cache directory, named from the request's
 * id and size. Its lifecycle is: bind a request with setMvInfo, open a file with createCacheFile
 * or loadUnfinishedFile, write with appendData, then close it with saveUnfinished (kept as .cat
 * for resuming) or saveFinished (renamed to .mp4), and moveToFinished copies that into the
 * download directory. The open file handles, the flags and the shared CacheNode are instance state
 * that most methods read and change, so the mutating methods are synchronized and listener
 * callbacks run while that lock is held. Every write path compares the passed request by reference
 * with the bound one, so an equal but distinct object is ignored.
 */
package app.cache2;

import android.net.Uri;

import app.storage.StoragePaths;
import app.model.DownloadRequest;
import app.log.AppLogger;
import app.util.FileUtil;
import app.util.IoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileCacheController implements CacheController {
    /**
     * The request currently bound; methods act only when handed this exact object.
     */
    public DownloadRequest mvInfo = null;
    public CacheListener listener;
    public String format = "MP4";
    /**
     * Base name without suffix, set by setMvInfo; a null request leaves the previous name in
     * place.
     */
    public String fileName = null;
    public String cacheDir = null;
    public File cacheFile = null;

    public RandomAccessFile randomAccessFile = null;
    public FileChannel fileChannel = null;
    public CacheNode cacheNode = null;

    /**
     * Set by any write or open failure; blocks later appends and saves until reset clears it.
     */
    public boolean hasError = false;
    /**
     * True once bytes have been written since the last save; saves are skipped while it is false.
     */
    public boolean modified = false;
    /**
     * Set by pause; create, load and append return early until reset clears it.
     */
    public boolean userBreak = false;

    public FileCacheController(CacheListener listener) {
        this.listener = listener;
        this.cacheDir = StoragePaths.getDir(StoragePaths.DIR_OBTAREX);
    }

    @Override
    public synchronized File getUnfinishedFile(DownloadRequest info) {
        // Returns the partial file only for the bound request and only if it is already on disk.
        if (info == null || info != mvInfo || fileName == null) {
            return null;
        }
        File file = new File(cacheDir + fileName + EXT_UNFINISH);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    @Override
    public Uri getUnfinishedUri() {
        if (fileName == null) {
            return null;
        }
        File file = new File(cacheDir + fileName + EXT_UNFINISH);
        if (file.exists()) {
            // A partial file of 1024 bytes or less is deleted and treated as absent.
            if (file.length() > 1024) {
                return Uri.fromFile(file);
            } else {
                file.delete();
            }
        }
        return null;
    }

    @Override
    public synchronized void saveUnfinished(DownloadRequest info) {
        // Closing only happens after real writes on the bound request with an open handle, so a
        // second call is a logged no-op.
        if (hasError || !modified || info == null || info != mvInfo
                || randomAccessFile == null) {
            AppLogger
                    .debug("HttpGetProxy",
                            "++3+saveUnfinishCacheFile++failed++++modifyFlag:"
                                    + modified + "-->mv is cur:"
                                    + (info == mvInfo) + "--->stream is "
                                    + randomAccessFile);
            return;
        }
        try {
            // The channel and file are closed but the .cat file stays on disk so
            // loadUnfinishedFile can resume it later.
            fileChannel.close();
            randomAccessFile.close();
            randomAccessFile = null;
            fileChannel = null;
            modified = false;
            AppLogger.debug("HttpGetProxy",
                    "saveUnfinishCacheFile-->save file:" + cacheFile.length());
            if (listener != null) {
                cacheNode.cacheFileSize = cacheFile.length();
                listener.onCacheSaved(cacheNode);
            }

            // Dropping the reference means the next append fails its handle check until a file is
            // created or loaded again.
            cacheFile = null;
        } catch (Exception e) {
            AppLogger.debug("HttpGetProxy", "++e+saveUnfinishCacheFile+++:"
                    + e.getMessage());
        }
    }

    @Override
    public Uri getFinishedUri() {
        if (fileName == null) {
            return null;
        }
        File file = new File(cacheDir + fileName + EXT_FINISH);
        if (file.exists()) {
            // Same 1024-byte threshold as the partial file: tiny finished files are deleted and
            // null is returned.
            if (file.length() > 1024) {
                return Uri.fromFile(file);
            } else {
                file.delete();
            }
        }
        return null;
    }

    @Override
    public synchronized void appendData(DownloadRequest info, byte[] head,
                                        int length, long beginPos) {
        if (userBreak) {
            AppLogger
                    .debug("HttpGetProxy",
                            "appendCacheToFile-failed->but userBreakCacheFile is true");
            return;
        }
        if (hasError || info == null || info != mvInfo || fileName == null
                || randomAccessFile == null) {
            return;
        }

        try {
            // Marked before the position check, so a rejected write still lets a later save close
            // and report the file.
            modified = true;
            // A write may overwrite or extend the file but never skip past its end. For example,
            // with a 500-byte file, beginPos 500 appends, 200 overwrites, and 600 returns without
            // writing.
            if (beginPos > cacheFile.length()) {
                AppLogger.debug("HttpGetProxy", "appendCacheToFile-failed->beginpos:"
                        + beginPos + ",filelength:" + cacheFile.length());
                return;
            }
            fileChannel.position(beginPos);
            // When only the first length bytes of head are valid, they are copied into an
            // exact-size buffer so trailing bytes are not written.
            if (head.length == length) {
                fileChannel.write(ByteBuffer.wrap(head));
            } else {
                byte[] buf = new byte[length];
                System.arraycopy(head, 0, buf, 0, length);
                fileChannel.write(ByteBuffer.wrap(buf));
            }

            if (listener != null) {
                cacheNode.cacheFileSize = cacheFile.length();
                // Progress is the current file length against the stream's full size recorded when
                // the file was created or loaded.
                listener.onCacheProgress(cacheNode, calcProgress(
                        cacheFile.length(), cacheNode.urlContentSize));
            }
        } catch (IOException e) {
            if (listener != null && cacheNode != null) {
                cacheNode.cacheId = mvInfo.id;
                cacheNode.quality = format;
                listener.onCacheError(cacheNode, e);
            }
            AppLogger.debug("HttpGetProxy",
                    "---3-------------------appendCacheToFile:"
                            + e.getMessage());
            // After this, appends and saves are refused until reset(false) or reset(true) clears
            // the flag.
            hasError = true;
        }
    }

    @Override
    public void release() {
        // The listener is dropped first so the final save below closes the file without reporting
        // onCacheSaved.
        listener = null;
        saveUnfinished(mvInfo);
        mvInfo = null;
    }

    @Override
    public synchronized void loadUnfinishedFile(DownloadRequest info,
                                                int beginPos, long fileLength) {
        if (userBreak) {
            AppLogger
                    .debug("HttpGetProxy",
                            "loadCacheFileToAppend-failed->but userBreakCacheFile is true");
            return;
        }
        if (info == null || info != mvInfo) {
            return;
        }
        // Any handles still open from a previous file are closed before reopening, so only one
        // file is held at a time.
        closeHandles();
        cacheFile = new File(cacheDir + fileName + EXT_UNFINISH);
        if (cacheFile.exists()) {
            try {
                // Opening in "rw" mode keeps existing bytes, so appends can continue from where
                // the earlier download stopped.
                randomAccessFile = new RandomAccessFile(cacheFile, "rw");
                fileChannel = randomAccessFile.getChannel();
                AppLogger.debug("HttpGetProxy", "loadCacheFileToAppend-->old file size:"
                        + cacheFile.length());
                if (listener != null) {
                    if (cacheNode == null) {
                        cacheNode = new CacheNode();
                    }
                    cacheNode.cacheFile = cacheFile.getAbsolutePath();
                    cacheNode.cacheId = mvInfo.id;
                    cacheNode.cacheFileSize = cacheFile.length();
                    // fileLength is the full remote size, the denominator for later progress
                    // values.
                    cacheNode.urlContentSize = fileLength;
                    cacheNode.quality = format;
                    listener.onCacheLoaded(cacheNode, cacheFile.length());
                }
            } catch (FileNotFoundException ex) {
                AppLogger.debug("HttpGetProxy",
                        "---3-------------------loadCacheFileToAppend:---ex->"
                                + ex.getMessage());
                hasError = true;
                randomAccessFile = null;
                cacheFile = null;
            }

        } else {
            // A missing partial file only logs; no handle is opened, so appends for this request
            // do nothing until createCacheFile runs.
            AppLogger.debug("HttpGetProxy",
                    "---2-------------------loadCacheFileToAppend:--not exists-->"
                            + beginPos);
        }
    }

    @Override
    public String moveToFinished() {
        // Works on the bound name without locking or request checks, and runs only after
        // saveFinished has produced the .mp4 file.
        File cacheFile1 = new File(cacheDir + fileName + EXT_FINISH);
        if (cacheFile1.exists()) {
            File mvFile = new File(StoragePaths.getDir(StoragePaths.DIR_DOWNLOAD) + fileName + ".mp4");
            // The cached copy is deleted only after a successful copy, so a failed copy leaves it
            // in place and returns null.
            if (FileUtil.copyFile(cacheFile1, mvFile)) {
                cacheFile1.delete();
                final String absolutePath = mvFile.getAbsolutePath();
                return absolutePath;
            }
        }
        return null;
    }

    @Override
    public synchronized void createCacheFile(DownloadRequest info,
                                             byte[] firstdata, long fileLength, long beginPos) {
        if (userBreak) {
            AppLogger.debug("HttpGetProxy",
                    "createCacheFile-failed->but userBreakCacheFile is true");
            return;
        }
        // 保存前一个下载没有下载完的文件
        if (randomAccessFile != null) {
            AppLogger.debug("HttpGetProxy",
                    "createCacheFile--->has unfinish file--->save old file");
            saveUnfinished(info);
        }
        if (info == null || info != mvInfo) {
            AppLogger.debug("HttpGetProxy", "createCacheFile--->mv=" + info
                    + "--->is curMv:" + (info == mvInfo));
            return;
        }
        closeHandles();
        cacheFile = new File(cacheDir + fileName + EXT_UNFINISH);
        AppLogger.debug("HttpGetProxy", "cache file path:" + cacheDir + fileName
                + EXT_UNFINISH);
        try {
            AppLogger.debug("HttpGetProxy", "is cacheing file exist:"
                    + cacheFile.exists());
            // A missing file has length 0, so a new file must start at beginPos 0; a larger offset
            // returns with no handle open.
            if (beginPos > cacheFile.length()) {
                AppLogger
                        .debug("HttpGetProxy", "beginpos:" + beginPos
                                + ",filesize:" + cacheFile.length()
                                + ", so just return, do not append data");
                return;
            } else {
                AppLogger.debug("HttpGetProxy", "set write file pointer to beginPos:"
                        + beginPos);
            }
            randomAccessFile = new RandomAccessFile(cacheFile, "rw");
            fileChannel = randomAccessFile.getChannel();
            // Without first data, the file is opened and reported with size 0 but modified stays
            // false, so saves are skipped until an append.
            if (firstdata != null) {
                fileChannel.position(beginPos);
                modified = true;
                fileChannel.write(ByteBuffer.wrap(firstdata));
                AppLogger.debug("HttpGetProxy", "createCacheFile--->firstdata--->"
                        + firstdata.length);
            }
            if (listener != null) {
                if (cacheNode == null) {
                    cacheNode = new CacheNode();
                }
                cacheNode.cacheFile = cacheFile.getAbsolutePath();
                cacheNode.cacheId = mvInfo.id;
                cacheNode.cacheFileSize = (firstdata != null ? firstdata.length
                        : 0);
                cacheNode.urlContentSize = fileLength;
                cacheNode.quality = format;
                listener.onCacheCreated(cacheNode);
            }
        } catch (Exception ex) {
            hasError = true;
            AppLogger.debug("HttpGetProxy",
                    "createCacheFile --------e2-----IOException-----");
            if (listener != null) {
                if (cacheNode == null) {
                    cacheNode = new CacheNode();
                }
                cacheNode.cacheId = mvInfo.id;
                cacheNode.quality = format;
                listener.onCacheError(cacheNode, ex);
            }
            // On failure the handles are closed and the partly written file removed so no corrupt
            // partial file is resumed later.
            closeHandles();
            try {
                if (cacheFile != null) {
                    cacheFile.delete();
                }
            } catch (Exception exp) {
            }
            cacheFile = null;
        }
    }

    @Override
    public synchronized void saveFinished(DownloadRequest info) {
        // Besides the saveUnfinished conditions, a file reference is also needed here for the
        // rename.
        if (hasError || !modified || info == null || info != mvInfo
                || randomAccessFile == null || cacheFile == null) {
            AppLogger
                    .debug("HttpGetProxy",
                            "----saveFinishCacheFile++failed-----modifyFlag:"
                                    + modified + "-->mv is cur:"
                                    + (info == mvInfo) + "--->stream is "
                                    + randomAccessFile);
            return;
        }
        try {
            fileChannel.close();
            randomAccessFile.close();
            randomAccessFile = null;
            fileChannel = null;
            modified = false;
            AppLogger.debug("HttpGetProxy",
                    "saveFinishCacheFile-->save file:" + cacheFile.length());
            Thread.sleep(0);
            File renameFile = new File(cacheDir + fileName + EXT_FINISH);
            // The closed .cat file becomes the .mp4 file under the same base name, which
            // getFinishedUri and moveToFinished then find.
            cacheFile.renameTo(renameFile);
            AppLogger.debug("HttpGetProxy",
                    "saveFinishCacheFile-->rename file:" + renameFile.getName());
            if (listener != null && cacheNode != null) {
                cacheNode.cacheFileSize = renameFile.length();
                // Both sizes are set to the final length, so a listener sees the cache as
                // complete.
                cacheNode.urlContentSize = renameFile.length();
                cacheNode.cacheFile = renameFile.getAbsolutePath();
                listener.onCacheSaved(cacheNode);
            }
        } catch (Exception e) {
            AppLogger.debug("HttpGetProxy", "###e###saveFinishCacheFile##IOException####"
                    + e.getMessage());
        }
    }

    @Override
    public void setMvInfo(DownloadRequest curmv, String actualFormat) {
        // Switching requests first saves the old request's partial file and releases its handles,
        // so the old file stays resumable.
        if (mvInfo != null) {
            AppLogger.debug("HttpGetProxy", "setMvInfo");
            saveUnfinished(mvInfo);
            closeHandles();
            cacheFile = null;
            mvInfo = null;
        }
        mvInfo = curmv;
        format = actualFormat;
        if (curmv != null) {
            // The name is derived from the request, not the format, so changing format keeps the
            // same file.
            fileName = buildCacheName(curmv, actualFormat);
        }
    }

    @Override
    public synchronized boolean hasUnfinishedFile(DownloadRequest info) {
        // True only for the bound request when the .cat file exists, whatever its size, unlike
        // getUnfinishedUri.
        if (info == null || info != mvInfo || fileName == null) {
            return false;
        }
        File file = new File(cacheDir + fileName + EXT_UNFINISH);
        return file.exists();
    }

    @Override
    public void pause() {
        // Set before saving so any concurrent create, load or append called after this returns
        // early.
        userBreak = true;
        if (listener != null) {
            // cacheNode may still be null here if no file was created or loaded yet.
            listener.onCacheStopped(cacheNode);
        }
        if (modified) {
            saveUnfinished(mvInfo);
        }
    }

    @Override
    public void reset(boolean resetAll) {
        // resetAll also unbinds the request and drops the file; the name is kept, so finished-file
        // lookups still use it.
        if (resetAll) {
            mvInfo = null;
            closeHandles();
            cacheFile = null;
        }
        // Clearing all three flags re-enables writes after a pause or an error.
        modified = false;
        userBreak = false;
        hasError = false;

    }

    /**
     * Closes quietly so a failing close does not stop the handles from being cleared.
     */
    private synchronized void closeHandles() {
        IoUtil.closeQuietly(fileChannel);
        IoUtil.closeQuietly(randomAccessFile);
        fileChannel = null;
        randomAccessFile = null;
    }

    /**
     * Returns a whole percent: 250 of 1000 bytes gives 0.25 × 100 = 25. A zero remote size with
     * nonzero length gives float infinity, which the int cast turns into Integer.MAX_VALUE; both
     * zero gives NaN, cast to 0.
     */
    public final int calcProgress(long fileLength, long remotefileLength) {
        return (int) ((fileLength * 1.f / remotefileLength * 1.f) * 100);
    }

    /**
     * format is not part of the name, so every format of one request shares a file. For example,
     * id 42 and file size 1000 give 42-1000, the name ObtaRexManager looks the cache up by.
     */
    public final String buildCacheName(DownloadRequest mvInfo, final String format) {
        return mvInfo.id + "-" + mvInfo.fileSize;
    }

}
