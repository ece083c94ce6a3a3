/*
 * Tracks the playback source and cache state of one video request. The source is, in order of
 * preference, a download known to CacheManager, a finished or partial file from a
 * FileCacheController, or a network fetch resolved through an HttpGetProxy. prepare picks the
 * source and sets mode, and requestPlayUrl then acts on that mode; startPlay runs the two in
 * sequence after clearing error and progress state. CacheListener callbacks update the shared
 * flags loading, prepared, canPlay, cacheComplete, cacheDownloading and cacheError, and the state
 * queries read them back. Results reach listeners through ObserverCenter posts of type
 * OBSERVER_OBTAREX, some of them from worker-pool tasks.
 */
package app.obtarex;

import android.net.Uri;
import android.text.TextUtils;

import app.cache2.CacheListener;
import app.cache2.CacheNode;
import app.cache2.FileCacheController;
import app.proxy.HttpGetProxy;
import app.storage.StoragePaths;

import app.callback.ObtaRexListener;
import app.download.CacheManager;
import app.util.FileUtil;
import app.log.AppLogger;
import app.model.DownloadRequest;
import com.melnodex.msg.utils.NetworkStateUtil;
import app.observer.ObserverCenter;
import app.observer.ObserverType;
import app.pool.WorkerPool;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class ObtaRexManager implements CacheController, CacheListener {
    public static final String LOG_TAG = "Video_mvcachemgr";
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms; clearExpiredCache deletes files whose last
     * modification is older than this.
     */
    public static final long CACHE_EXPIRE_MS = 7 * 24 * 60 * 60 * 1000L; // 7 days
    /**
     * The values of mode, set by prepare and continuePlay; requestPlayUrl, onCacheError, pause and
     * deleteBadCache branch on them.
     */
    public static final int MODE_LOCAL_FILE = 1;
    public static final int MODE_FINISHED = 2;
    public static final int MODE_UNFINISHED = 3;
    public static final int MODE_NETWORK = 4;
    /**
     * This flag is static, so after the first clearExpiredCache call on any instance, later calls
     * return at once; nothing in this class sets it back to false.
     */
    public static boolean clearScheduled = false;

    /**
     * buildCdnUrl reads this host number, then advances it through 1, 2, 3 and back to 1.
     */
    public static volatile int cdnIndex = 1;

    /**
     * Builds the address from the current cdnIndex and then advances the index, so successive
     * calls use hosts 1, 2, 3, 1 and so on. Any Throwable while building returns null.
     */
    public static String buildCdnUrl(String path) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("http://img").append(cdnIndex + "");
            cdnIndex++;
            // Wraps after 3: index 3 is incremented to 4, which is reset to 1.
            if (cdnIndex >= 4) {
                cdnIndex = 1;
            }
            sb.append(".videocdn.example:81/wmvpic/");
            sb.append(path);
            return sb.toString();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Starts as MODE_NETWORK; mode keeps its value through release.
     */
    public int mode;
    /**
     * The Uri of the source prepare found; release sets it to null.
     */
    public Uri cachedUri;
    /**
     * isReady, canPlayNow, requestPlay and isDownloading read these flags. loading marks a play
     * request that is waiting for its source, and several cache callbacks act only while it is
     * set.
     */
    public boolean prepared;
    public boolean canPlay;
    public boolean loading;
    /**
     * Set while the source is a whole file; onCacheSaved recomputes it from the node's sizes.
     */
    public boolean cacheComplete;
    /**
     * Set by the create and load callbacks, and cleared by the stop, save and error callbacks.
     */
    public boolean cacheDownloading;
    /**
     * Once set, it stays set until startPlay clears it and resets proxyCache; while it is set and
     * no download runs, requestPlayUrl reports failure.
     */
    public boolean cacheError;
    public Random random;
    public DownloadRequest currentVideo;
    public String currentKey;
    /**
     * Holds the id recorded by updatePosition, with 0 meaning none. While it equals a requested
     * id, prepare, requestPlay and canPlayNow treat that video as not playable.
     */
    public long lastRid;

    // 代理缓存支持
    public static volatile boolean useWoProxy = false;
    /**
     * The proxy settings written by setProxyInfo; they are static and volatile, so every instance
     * and thread reads the latest values.
     */
    public static volatile String agentIp = "";
    public static volatile int agentPort = 0;
    /**
     * These count continue and seek requests made at the same lastPosition; requestMvUrl refuses
     * to fetch once they exceed 5 and 10.
     */
    public int continueCount;
    public int seekCount;
    public long lastPosition;
    /**
     * continuePlay sets this before proxy setup and prepare clears it; while it is set and mode is
     * still unfinished, continuePlay returns true without a new request.
     */
    public boolean continueRequested;
    /**
     * initProxyCache creates this lazily together with cacheProxy, both wrapping the same
     * FileCacheController; release stops and drops both.
     */
    public app.cache2.CacheController proxyCache;
    public HttpGetProxy cacheProxy;
    /**
     * Holds the last progress value reported, with -1 meaning none; startPlay resets it to -1 so
     * the next value differs and gets posted.
     */
    public int progress;

    public static String DAT_SUFFIX = ".dat";
    /**
     * Suffix of the random names that deleteCacheFiles renames files to.
     */
    public static String DELAY_SUFFIX = ".delay";
    /**
     * The suffixes deleteCacheFiles lists when it walks a directory, taken from the cache2
     * controller's unfinished and finished extensions.
     */
    public static String[] CACHE_SUFFIXES = {app.cache2.CacheController.EXT_UNFINISH, app.cache2.CacheController.EXT_FINISH};

    /**
     * Starts in network mode with nothing prepared. The clock-seeded Random is used only to make
     * rename targets in deleteCacheFiles.
     */
    public ObtaRexManager() {
        this.prepared = false;
        this.canPlay = false;
        this.loading = false;
        this.cacheComplete = false;
        this.cacheDownloading = false;
        this.cacheError = false;
        this.lastRid = 0L;
        this.mode = MODE_NETWORK;
        this.random = new Random(System.currentTimeMillis());
        this.continueCount = 0;
        this.seekCount = 0;
        this.lastPosition = 0L;
        this.continueRequested = false;
        this.progress = -1;
    }

    /**
     * Stores the proxy settings and notifies listeners. The posted action reads useWoProxy when it
     * runs, not when it is posted, so a later setProxyInfo call can change the value it reports.
     */
    public static void setProxyInfo(boolean enabled, String ip, int port) {
        AppLogger.debug(LOG_TAG, "set proxy info useProxy=" + enabled + " ip=" + ip + " port=" + port);
        agentIp = ip;
        agentPort = port;
        useWoProxy = enabled;
        ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
            @Override
            public void run() {
                observer.onProxyChanged(ObtaRexManager.useWoProxy);
            }
        });
    }

    /**
     * These static accessors read the counters and progress from inside the anonymous runnables in
     * requestMvUrl and onCacheProgress.
     */
    public static int getContinueCount(ObtaRexManager manager) {
        return manager.continueCount;
    }

    public static int getSeekCount(ObtaRexManager manager) {
        return manager.seekCount;
    }

    public static int getProgress(ObtaRexManager manager) {
        return manager.progress;
    }

    /**
     * Clears loading, so the cache callbacks stop acting for the pending request; returns false
     * for any arguments.
     */
    @Override
    public boolean resetLoading(DownloadRequest request, String quality) {
        loading = false;
        return false;
    }

    /**
     * Counts requests at one position, and a new position resets both counters before the call is
     * counted. Example: calls at 5, 5, 5 with true give continueCount 3; a call at 9 with false
     * then gives continueCount 0 and seekCount 1. A null isContinue throws NullPointerException
     * when unboxed.
     */
    public void recordRequest(Boolean isContinue, long position) {
        if (lastPosition != position) {
            lastPosition = position;
            continueCount = 0;
            seekCount = 0;
        }
        if (isContinue) {
            continueCount++;
        } else {
            seekCount++;
        }
    }

    /**
     * Does nothing for a null request. Otherwise it checks, in order, for a CacheManager download,
     * a finished proxy cache and an unfinished one. Each source it finds sets mode and prepared,
     * posts a listener event and returns. With no local source it switches to network mode,
     * records a continue request and starts requestMvUrl.
     */
    @Override
    public void prepare(DownloadRequest request, String quality) {
        if (request == null) {
            return;
        }
        // loading survives only when the same id and quality are prepared again, so a pending
        // request for another video is dropped.
        if (currentVideo == null || currentVideo.id != request.id || !TextUtils.equals(currentKey, quality)) {
            loading = false;
        }
        currentVideo = request;
        currentKey = quality;
        continueRequested = false;
        // Assumed true for the first two branches, and cleared once no finished cache is found.
        cacheComplete = true;
        AppLogger.debug(LOG_TAG, "name:" + request.name + ", rid:" + request.id + ", filesize:" + request.fileSize);
        AppLogger.debug(LOG_TAG, "online url:" + request.getDownUrl());
        cachedUri = CacheManager.getInstance().findCache(request, quality);
        if (cachedUri != null) {
            mode = MODE_LOCAL_FILE;
            prepared = true;
            // canPlay is the inverse of CacheManager.isCached; requestPlayUrl's local-file branch
            // tests the same call before registering the file.
            canPlay = !CacheManager.getInstance().isCached(request, quality);
            AppLogger.debug(LOG_TAG, "1.本地已有下载文件，downCacheFileReturn:" + cachedUri.toString());
            ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                @Override
                public void run() {
                    observer.onDownloadedFile(ObtaRexManager.this.cachedUri);
                }
            });
            return;
        }
        // If the proxy objects cannot be created, prepare stops with mode unchanged and
        // cacheComplete left true.
        try {
            initProxyCache(false);
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        // A request whose id differs from lastRid resets proxyCache before its files are queried.
        if (lastRid != request.id) {
            proxyCache.reset(false);
        }
        // finishedUri is final, so the posted action reports the value found now; the unfinished
        // branch below instead reads cachedUri when its action runs.
        final Uri finishedUri = proxyCache.getFinishedUri();
        cachedUri = finishedUri;
        if (finishedUri != null) {
            mode = MODE_FINISHED;
            prepared = true;
            canPlay = true;
            AppLogger.debug(LOG_TAG, "2.本地有完整缓存文件，getFinishedCacheFile:" + cachedUri.toString());
            ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                @Override
                public void run() {
                    observer.onCachedFile(finishedUri, true);
                }
            });
            return;
        }
        cacheComplete = false;
        cachedUri = proxyCache.getUnfinishedUri();
        if (cachedUri != null) {
            mode = MODE_UNFINISHED;
            prepared = true;
            canPlay = true;
            AppLogger.debug(LOG_TAG, "3.本地有未完成缓存文件，getUnfinishCacheFile:" + cachedUri.toString());
            ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                @Override
                public void run() {
                    observer.onCachedFile(ObtaRexManager.this.cachedUri, false);
                }
            });
            return;
        }
        mode = MODE_NETWORK;
        prepared = true;
        canPlay = true;
        // A request for the id recorded by updatePosition is prepared but not playable; any other
        // id clears lastRid.
        if (request.id == lastRid) {
            canPlay = false;
        } else {
            lastRid = 0L;
        }
        AppLogger.debug(LOG_TAG, "4.没有下载文件也没有缓存，准备下载");
        // The id is passed as the position, so both counters reset whenever a different video is
        // fetched.
        recordRequest(true, request.id);
        requestMvUrl(quality, request.id, request.getDownUrl());
    }

    /**
     * Marks a download as running. Progress is reset to 0 and listeners are told only while a play
     * request is pending.
     */
    @Override
    public void onCacheCreated(CacheNode cacheNode) {
        cacheDownloading = true;
        if (!loading) {
            return;
        }
        progress = 0;
        AppLogger.debug("CacheDown", "---startCacheFile---" + cacheNode.toString());
        ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
            @Override
            public void run() {
                observer.onCacheStart();
            }
        });
    }

    /**
     * Posts only changed values. The action reads progress when it runs, so it can report a later
     * value than the one that triggered it.
     */
    @Override
    public void onCacheProgress(CacheNode cacheNode, int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            AppLogger.debug("CacheDown", "---downloadCacheProcess-------" + progress + "--------------------");
            ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                @Override
                public void run() {
                    observer.onDownloadProgress(getProgress(ObtaRexManager.this));
                }
            });
        }
    }

    /**
     * A stop ends the pending request as well as the download.
     */
    @Override
    public void onCacheStopped(CacheNode cacheNode) {
        cacheDownloading = false;
        loading = false;
    }

    /**
     * Forwards the total size to listeners whether or not a request is pending.
     */
    @Override
    public void onCacheLoaded(CacheNode cacheNode, long totalSize) {
        cacheDownloading = true;
        ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
            @Override
            public void run() {
                observer.onCacheLength(totalSize);
            }
        });
    }

    /**
     * The cache counts as complete only when the saved size equals the content size: 1000 of 1000
     * bytes is complete, but 900 of 1000 leaves cacheComplete false and playback still waiting. A
     * complete cache with a pending request is moved into place by playFromCache.
     */
    @Override
    public void onCacheSaved(CacheNode cacheNode) {
        cacheDownloading = false;
        if (cacheNode == null) {
            return;
        }
        cacheComplete = (cacheNode.cacheFileSize == cacheNode.urlContentSize);
        if (!cacheComplete) {
            return;
        }
        if (!loading) {
            return;
        }
        AppLogger.debug("CacheDown", "---endCacheFile---" + cacheNode.toString());
        playFromCache(cacheNode.quality);
        loading = false;
    }

    /**
     * Posts failure code 4 only for the first error while loading, because cacheError then stays
     * set. Afterwards every mode counts as prepared, but only local and finished sources stay
     * playable.
     */
    @Override
    public void onCacheError(CacheNode cacheNode, Exception e) {
        cacheDownloading = false;
        if (!cacheError && loading) {
            ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                @Override
                public void run() {
                    observer.onCacheFailed(4);
                }
            });
        }
        cacheError = true;
        loading = false;
        switch (mode) {
            case MODE_LOCAL_FILE:
                prepared = true;
                canPlay = true;
                break;
            case MODE_FINISHED:
                prepared = true;
                canPlay = true;
                break;
            case MODE_UNFINISHED:
                prepared = true;
                canPlay = false;
                break;
            case MODE_NETWORK:
                prepared = true;
                canPlay = false;
                break;
        }
    }

    /**
     * Runs at most once while clearScheduled stays set. A worker-pool task deletes the files in
     * the cache directory that are older than CACHE_EXPIRE_MS.
     */
    @Override
    public void clearExpiredCache() {
        if (clearScheduled) {
            return;
        }
        clearScheduled = true;
        WorkerPool.execute(WorkerPool.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                File[] files = FileUtil.listFiles(StoragePaths.getDir(StoragePaths.DIR_OBTAREX));
                if (files != null && files.length > 0) {
                    try {
                        int deleted = 0;
                        // Example: a file modified eight days ago is 691,200,000 ms old, above
                        // 604,800,000, so it is deleted. The logged count is the number of delete
                        // attempts.
                        for (int i = files.length - 1; i >= 0; i--) {
                            File f = files[i];
                            if (System.currentTimeMillis() - f.lastModified() > CACHE_EXPIRE_MS) {
                                deleted++;
                                f.delete();
                            }
                        }
                        AppLogger.debug(LOG_TAG, "-----autoClearOldCacheFiles--count=" + deleted);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * On first use, creates proxyCache and cacheProxy around one FileCacheController that reports
     * back to this manager. It then points both at currentVideo and currentKey, so callers set
     * those fields first. A non-continue start closes the proxy's connection; a continue keeps it.
     */
    public final void initProxyCache(boolean isContinue) throws Exception {
        AppLogger.debug(LOG_TAG, "initProxyCacheObj, bContinusPlay:" + isContinue);
        if (proxyCache == null) {
            FileCacheController fileCache = new FileCacheController(this);
            proxyCache = fileCache;
            cacheProxy = new HttpGetProxy(fileCache);
        }
        if (cacheProxy == null) {
            throw new Exception("create proxy object exception!");
        }
        cacheProxy.setVideoSource(currentVideo, isContinue);
        proxyCache.setMvInfo(currentVideo, currentKey);
        if (!isContinue) {
            cacheProxy.closeConnection();
        }
    }

    /**
     * Creates the directory if needed. A directory recurses into its cache entries (.cat and .mp4). A
     * plain file is renamed to a random name ending in .delay in the same folder instead of being
     * deleted.
     */
    public final void deleteCacheFiles(String dirPath) {
        File dir;
        FileUtil.ensureDir(dirPath);
        dir = new File(dirPath);
        if (dir.exists()) {
            if (dir.isDirectory()) {
                // Only entries with the cache suffixes are visited; other files in the directory
                // are left in place.
                File[] files = FileUtil.listFilesWithSuffix(dirPath, CACHE_SUFFIXES);
                for (File f : files) {
                    deleteCacheFiles(f.getPath());
                }
            } else {
                // If "123.delay" already exists, the next attempt puts another random number in
                // front, for example "-45123.delay", and the name keeps growing until it is free.
                String parentDir = FileUtil.getParentDir(dirPath) + File.separator;
                int rand = random.nextInt();
                String newPath = rand + DELAY_SUFFIX;
                while (FileUtil.isFileExists(parentDir + newPath)) {
                    rand = random.nextInt();
                    newPath = rand + newPath;
                }
                dir.renameTo(new File(parentDir + newPath));
            }
        }
    }

    /**
     * Only an unfinished cache can be continued. A successful call switches to network mode,
     * re-initialises the proxy without closing its connection, counts a seek request and starts
     * requestMvUrl; later calls then return false until prepare runs again. position is used only
     * in the log.
     */
    @Override
    public boolean continuePlay(DownloadRequest video, String quality, long position) {
        if (mode != MODE_UNFINISHED) {
            return false;
        }
        if (continueRequested) {
            return true;
        }
        AppLogger.debug(LOG_TAG, "3.continueRequestMVPlayUrl-------------posi:" + position);
        continueRequested = true;
        cacheComplete = false;
        currentVideo = video;
        currentKey = quality;
        try {
            initProxyCache(true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        prepared = true;
        canPlay = true;
        mode = MODE_NETWORK;
        int rid = video.id;
        if (rid == lastRid) {
            canPlay = false;
        } else {
            lastRid = 0L;
        }
        recordRequest(false, rid);
        requestMvUrl(quality, rid, video.getDownUrl());
        return true;
    }

    /**
     * Checks in order: refuses when nothing is playable, returns true while a request is already
     * pending, and refuses the id recorded by updatePosition. Otherwise it passes the request to
     * requestPlayUrl.
     */
    @Override
    public boolean requestPlay(DownloadRequest video, String quality) {
        if (!canPlay) {
            return false;
        }
        if (loading) {
            return true;
        }
        if (video != null && video.id == lastRid) {
            return false;
        }
        return requestPlayUrl(video, quality);
    }

    /**
     * Restarts from scratch: clears progress and lastRid, resets proxyCache after an earlier error
     * and re-runs prepare. loading is set after prepare because prepare may clear it for a new
     * video, and cache callbacks from then on act on this request.
     */
    @Override
    public void startPlay(DownloadRequest video, String quality) {
        progress = -1;
        lastRid = 0L;
        if (cacheError && proxyCache != null) {
            cacheError = false;
            proxyCache.reset(false);
        }
        prepare(video, quality);
        loading = true;
        prepared = false;
        requestPlayUrl(video, quality);
    }

    /**
     * After an earlier error with no download running, fails with code 4. Otherwise it acts on
     * mode. Local files not yet registered with CacheManager are registered on a worker, and
     * finished caches are moved into place by playFromCache on a worker. Unfinished caches and
     * unfinished fetches mark the request pending. Returns false only on the error path or when
     * proxyCache is missing.
     */
    public final boolean requestPlayUrl(DownloadRequest video, String quality) {
        if (cacheError && !cacheDownloading) {
            ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                @Override
                public void run() {
                    observer.onCacheFailed(4);
                }
            });
            return false;
        }
        switch (mode) {
            case MODE_LOCAL_FILE:
                if (!CacheManager.getInstance().isCached(video, quality)) {
                    canPlay = true;
                    loading = true;
                    WorkerPool.execute(WorkerPool.Priority.NORMAL, new CacheStartTask(this, video, quality));
                }
                break;
            case MODE_FINISHED:
                if (proxyCache == null) {
                    return false;
                }
                currentVideo = video;
                currentKey = quality;
                cacheComplete = true;
                proxyCache.setMvInfo(video, quality);
                WorkerPool.execute(WorkerPool.Priority.NORMAL, new Runnable() {
                    @Override
                    public void run() {
                        playFromCache(quality);
                    }
                });
                break;
            case MODE_UNFINISHED:
                loading = true;
                prepared = false;
                canPlay = true;
                ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                    @Override
                    public void run() {
                        observer.onCacheStart();
                    }
                });
                break;
            case MODE_NETWORK:
                // A network fetch that already completed is played straight from disk. Otherwise
                // the request waits for onCacheSaved, and listeners hear a start only if a
                // download is already running.
                if (cacheComplete) {
                    if (proxyCache == null) {
                        return false;
                    }
                    currentVideo = video;
                    proxyCache.setMvInfo(video, quality);
                    WorkerPool.execute(WorkerPool.Priority.NORMAL, new Runnable() {
                        @Override
                        public void run() {
                            playFromCache(quality);
                        }
                    });
                } else {
                    loading = true;
                    prepared = false;
                    canPlay = true;
                    if (cacheDownloading) {
                        ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                            @Override
                            public void run() {
                                observer.onCacheStart();
                            }
                        });
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Returns without action once release has dropped proxyCache. An empty result from
     * moveToFinished is reported as failure code 4.
     */
    public void playFromCache(final String quality) {
        // Reads the field once, so a release that nulls proxyCache while this worker task runs
        // cannot affect the calls below.
        app.cache2.CacheController cache = proxyCache;
        if (cache == null) {
            return;
        }
        // moveToFinished returns the finished file's location, and an empty result counts as
        // failure.
        String finishedUri = cache.moveToFinished();
        if (!TextUtils.isEmpty(finishedUri)) {
            ObserverCenter.getInstance().postTask(new ObserverCenter.ObserverTask() {
                @Override
                public void run() {
                    // For the MP4 quality, any MP4L entry for the same video is removed before
                    // this one is added; currentVideo is read when the task runs.
                    if ("MP4".equals(quality)) {
                        CacheManager.getInstance().removeCache(currentVideo, "MP4L");
                    }
                    CacheManager.getInstance().addCache(currentVideo, quality, finishedUri);
                }
            });
            ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                @Override
                public void run() {
                    // The state changes inside the listener action, so isReady and canPlayNow
                    // report the finished file only once that action runs.
                    loading = false;
                    prepared = true;
                    canPlay = false;
                    observer.onCacheFileReady(finishedUri);
                }
            });
        } else {
            ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                @Override
                public void run() {
                    observer.onCacheFailed(4);
                }
            });
        }
    }

    /**
     * Runs on a network worker. It fails with code 3 when offline or after more than 5 continue or
     * 10 seek requests at one position, and with code 1 when the url is empty or the proxy is
     * gone. Otherwise it follows one redirect, rewrites the url through the proxy and posts it as
     * the play Uri, or code 1 if the rewrite is empty.
     */
    public void requestMvUrl(final String quality, final long rid, final String url0) {
        WorkerPool.execute(WorkerPool.Priority.NET, new Runnable() {
            @Override
            public void run() {
                String url = url0;
                if (!NetworkStateUtil.isConnected()) {
                    ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                        @Override
                        public void run() {
                            observer.onUrlFailed(3);
                        }
                    });
                    return;
                } else if (getContinueCount(ObtaRexManager.this) > 5 || getSeekCount(ObtaRexManager.this) > 10) {
                    ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                        @Override
                        public void run() {
                            observer.onUrlFailed(3);
                        }
                    });
                    return;
                } else if (getContinueCount(ObtaRexManager.this) <= 1) {
                    getSeekCount(ObtaRexManager.this);
                }
                if (TextUtils.isEmpty(url) || cacheProxy == null) {
                    ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                        @Override
                        public void run() {
                            observer.onUrlFailed(1);
                        }
                    });
                    return;
                }
                AppLogger.debug(LOG_TAG, "4.threadRequestMVUrl, online url:" + url);
                String host = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Redirects are handled by hand: a single 301 or 302 replaces url with its
                    // Location header and further hops are not followed. A connection error keeps
                    // the original url.
                    conn.setInstanceFollowRedirects(false);
                    if (conn.getResponseCode() == 302 || conn.getResponseCode() == 301) {
                        url = conn.getHeaderField("Location");
                        AppLogger.warn(LOG_TAG, "cdn url 302跳转，location:" + url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                try {
                    Uri uri = Uri.parse(url);
                    host = uri.getHost();
                    AppLogger.warn(LOG_TAG, "local host:" + host);
                } catch (Exception e) {
                    // the host is only logged
                }
                // Reads cacheProxy once, because release may clear it while this task runs.
                HttpGetProxy proxy = cacheProxy;
                final String rewritten = proxy != null ? proxy.rewriteUrl(url) : null;
                ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ObserverCenter.Action<ObtaRexListener>() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(rewritten)) {
                            observer.onUrlFailed(1);
                        } else {
                            observer.onPlayUrl(Uri.parse(rewritten));
                        }
                    }
                });
            }
        });
    }

    /**
     * Not ready while a request is pending. Local and finished sources, or any complete cache, are
     * ready at once; otherwise the prepared flag decides. Example: network mode, incomplete cache,
     * prepared true and loading false gives true.
     */
    @Override
    public boolean isReady() {
        if (loading) {
            return false;
        }
        if (mode != MODE_LOCAL_FILE && mode != MODE_FINISHED && !cacheComplete) {
            return prepared;
        }
        return true;
    }

    /**
     * True for a complete cache or for a download in progress.
     */
    @Override
    public boolean isCacheActive() {
        if (cacheComplete) {
            return true;
        }
        return cacheDownloading;
    }

    /**
     * Records the video's id in lastRid, which stops prepare, requestPlay and canPlayNow from
     * playing it. If it is the current video, canPlay is cleared and the proxy download paused.
     * Returns false only for null.
     */
    @Override
    public boolean updatePosition(DownloadRequest video) {
        if (video == null) {
            return false;
        }
        int rid = video.id;
        lastRid = rid;
        if (currentVideo != null && currentVideo.id == rid) {
            canPlay = false;
            if (proxyCache != null) {
                proxyCache.pause();
            }
        }
        return true;
    }

    /**
     * Returns 0 whatever the current mode or flags.
     */
    @Override
    public int getState() {
        return 0;
    }

    /**
     * Tries MP4 and then MP4L. hasCacheFile uses quality only for its null check, so both calls
     * test the same paths.
     */
    @Override
    public boolean hasCache(DownloadRequest request) {
        if (hasCacheFile(request, "MP4")) {
            return true;
        }
        return hasCacheFile(request, "MP4L");
    }

    @Override
    public boolean hasCacheFile(DownloadRequest request, String quality) {
        if (request == null || quality == null) {
            return false;
        }
        // Name is id-fileSize.mp4: id 42 with size 1000 gives "42-1000.mp4". Directory 13 is
        // checked first, then directory 2.
        String path = StoragePaths.getDir(StoragePaths.DIR_OBTAREX) + request.id + "-" + request.fileSize + ".mp4";
        boolean exists = new File(path).exists();
        if (!exists) {
            path = StoragePaths.getDir(StoragePaths.DIR_DOWNLOAD) + request.id + "-" + request.fileSize + ".mp4";
            exists = new File(path).exists();
        }
        return exists;
    }

    /**
     * Looks only in the DIR_OBTAREX directory, not in DIR_DOWNLOAD as hasCacheFile does. quality
     * must be non-empty but is not part of the path.
     */
    @Override
    public String getCacheFilePath(DownloadRequest request, String quality) {
        if (request == null || TextUtils.isEmpty(quality)) {
            return null;
        }
        String path = StoragePaths.getDir(StoragePaths.DIR_OBTAREX) + request.id + "-" + request.fileSize + ".mp4";
        return new File(path).exists() ? path : null;
    }

    /**
     * Deletes the file that matches the current mode: the id-fileSize .mp4 under DIR_DOWNLOAD for
     * a local file, the same name under DIR_OBTAREX for a finished cache, or the .cat file there
     * for an unfinished one. Network mode deletes nothing.
     */
    @Override
    public void deleteBadCache(DownloadRequest request, String quality) {
        if (request == null || quality == null) {
            return;
        }
        String cachePath = null;
        switch (mode) {
            case MODE_LOCAL_FILE:
                cachePath = StoragePaths.getDir(StoragePaths.DIR_DOWNLOAD) + request.id + "-" + request.fileSize + ".mp4";
                break;
            case MODE_FINISHED:
                cachePath = StoragePaths.getDir(StoragePaths.DIR_OBTAREX) + request.id + "-" + request.fileSize + ".mp4";
                break;
            case MODE_UNFINISHED:
                cachePath = StoragePaths.getDir(StoragePaths.DIR_OBTAREX) + request.id + "-" + request.fileSize + ".cat";
                break;
        }
        if (cachePath != null) {
            File f = new File(cachePath);
            if (f.exists()) {
                AppLogger.debug(LOG_TAG, "--checkCacheFileIsValid-deleted--bad--file---" + cachePath);
                f.delete();
            }
        }
    }

    /**
     * Runs deleteCacheFiles over the whole cache directory, so its cache-suffixed entries end up
     * under random .delay names.
     */
    @Override
    public void clearCache() {
        deleteCacheFiles(StoragePaths.getDir(StoragePaths.DIR_OBTAREX));
    }

    /**
     * Only network and unfinished modes can report downloading, and only while a request is
     * pending.
     */
    @Override
    public boolean isDownloading() {
        if (mode != MODE_UNFINISHED && mode != MODE_NETWORK) {
            return false;
        }
        return loading;
    }

    /**
     * Returns canPlay, except that a current video whose id equals lastRid returns false.
     */
    @Override
    public boolean canPlayNow() {
        if (currentVideo == null) {
            return canPlay;
        }
        if (currentVideo.id == lastRid) {
            return false;
        }
        return canPlay;
    }

    /**
     * Pauses the proxy download and marks every mode prepared; as in onCacheError, only local and
     * finished sources stay playable.
     */
    @Override
    public void pause() {
        if (proxyCache != null) {
            proxyCache.pause();
        }
        switch (mode) {
            case MODE_LOCAL_FILE:
                prepared = true;
                canPlay = true;
                break;
            case MODE_FINISHED:
                prepared = true;
                canPlay = true;
                break;
            case MODE_UNFINISHED:
                prepared = true;
                canPlay = false;
                break;
            case MODE_NETWORK:
                prepared = true;
                canPlay = false;
                break;
        }
    }

    /**
     * Stops and drops both proxy objects, so the next prepare builds new ones, and clears the
     * per-video state. mode, cacheError, cacheDownloading, progress and the request counters keep
     * their values.
     */
    @Override
    public void release() {
        if (proxyCache != null) {
            proxyCache.release();
            proxyCache = null;
        }
        if (cacheProxy != null) {
            cacheProxy.stop();
            cacheProxy = null;
        }
        loading = false;
        prepared = false;
        canPlay = false;
        cacheComplete = false;
        lastRid = 0L;
        currentVideo = null;
        cachedUri = null;
    }

    /**
     * canPlay is false for a local file when CacheManager already reports it cached, after its
     * registration finishes, or after updatePosition marks it.
     */
    @Override
    public boolean isLocalPlaying() {
        return mode == MODE_LOCAL_FILE && !canPlay;
    }

    /**
     * Registers a local file under directory 2 as id_quality.mp4, unlike the id-fileSize naming
     * used elsewhere, then notifies listeners.
     */
    static class CacheStartTask implements Runnable {
        final ObtaRexManager manager;
        final DownloadRequest request;
        final String key;

        CacheStartTask(ObtaRexManager manager, DownloadRequest request, String key) {
            this.manager = manager;
            this.request = request;
            this.key = key;
        }

        @Override
        public void run() {
            // Example: id 42 with key "MP4" gives "42_MP4.mp4" under DIR_DOWNLOAD. Registration is
            // posted as a task and the listener notice as a separate action.
            final String path = StoragePaths.getDir(StoragePaths.DIR_DOWNLOAD) + request.id + "_" + key + ".mp4";
            ObserverCenter.getInstance().postTask(new StartCallback(this, path));
            ObserverCenter.getInstance().post(ObserverType.OBSERVER_OBTAREX, new ResultCallback(this, path));
        }

        static class StartCallback extends ObserverCenter.ObserverTask {
            final CacheStartTask task;
            final String path;

            StartCallback(CacheStartTask task, String path) {
                this.task = task;
                this.path = path;
            }

            @Override
            public void run() {
                // Registers under the manager's currentVideo as read when this runs, not under the
                // task's own request.
                if ("MP4".equals(task.key)) {
                    CacheManager.getInstance().removeCache(task.manager.currentVideo, "MP4L");
                }
                CacheManager.getInstance().addCache(task.manager.currentVideo, task.key, path);
            }
        }

        static class ResultCallback extends ObserverCenter.Action<ObtaRexListener> {
            final CacheStartTask task;
            final String path;

            ResultCallback(CacheStartTask task, String path) {
                this.task = task;
                this.path = path;
            }

            @Override
            public void run() {
                // Finishes the request before notifying, so isReady returns true in local mode
                // when listeners run.
                task.manager.loading = false;
                task.manager.prepared = true;
                task.manager.canPlay = false;
                observer.onCacheFileReady(path);
            }
        }
    }
}
