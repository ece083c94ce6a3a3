/*
 * Fetches a URL on a network worker thread, parses the body with a DataParser and stores the
 * parsed result in the "HTTP_CACHE" store. The start and execute variants copy listeners and flags
 * into instance fields and queue the object with WorkerPool, which runs doWork. executeDirect
 * instead runs doWork on the caller's thread. Results reach listeners through the deliver methods,
 * which post to the main handler unless postToMain is false. Each instance holds one set of
 * fields, so starting it again replaces the listeners of a run still in progress.
 */
package app.network;

import android.os.Handler;

import app.cache.CacheManager;
import app.global.AppHolder;

import app.pool.WorkerPool;

import android.text.TextUtils;

import app.observer.ObserverCenter;

import app.http.HttpClient;
import app.http.ErrorResponse;

import parser.DataParser;
import parser.ParseResult;

import com.melnodex.msg.utils.NetworkStateUtil;

public class HttpRequest<T,V extends DataParser<T>> extends ObserverCenter.ObserverTask {
    public static String TAG = "AppHttpRequest";
    /**
     * Upper bound on HTTP attempts. The loop stops at the first successful response.
     */
    public static final int MAX_RETRIES = 4;
    public HttpCallbacks.SuccessListener<T> successListener;
    public HttpCallbacks.ParseListener<T> parseListener;
    public HttpCallbacks.ErrorListener errorListener;
    /**
     * Checked only once, after the download. A cancelled request skips parsing and caching but
     * still delivers any cache data followed by an error.
     */
    public boolean cancelled = false;
    public RequestParams params;
    public Object extra;
    public DataParser<T> parser;

    /**
     * When true, a valid cache hit ends doWork with no network call and no start callback.
     */
    public boolean cacheOnly;
    /**
     * Skips only the cache read. A fresh result with a cache key is still written to the cache.
     */
    public boolean noCache;
    public boolean useCache = true;
    public boolean postToMain = true;
    public Handler mainHandler;

    public HttpRequest(V parser) {
        this.parser = parser;
        this.mainHandler = AppHolder.getTimeSource().getHandler();
    }

    @Override
    public void doWork() {
        String cacheKey = params.getCacheKey();
        T lastCacheData = null;
        // The cache is read only when there is a success listener to receive the data and a
        // non-empty key.
        boolean onlyCache = !noCache && successListener != null && !TextUtils.isEmpty(cacheKey);

        if (onlyCache) {
            // Bytes are decoded even when the entry is no longer valid. The decoded value stays in
            // lastCacheData as a fallback for the failure paths below.
            byte[] data = CacheManager.getInstance().getBytes("HTTP_CACHE", cacheKey);
            if (data != null) {
                lastCacheData = parser.decodeCache(data);
            }
            // Cached data is delivered up front only while it is still valid (not expired). With
            // cacheOnly set, that ends the request with no network call.
            if (lastCacheData != null && CacheManager.getInstance().isValid("HTTP_CACHE", cacheKey)) {
                deliverSuccess(lastCacheData);
                if (cacheOnly) {
                    return;
                }
            }
        }
        deliverStart();
        if (!NetworkStateUtil.isNetworkAvailable()) {
            ErrorResponse httpResp = new ErrorResponse();
            String msg = "Network is not avaliable";
            httpResp.message = msg;
            // When offline, any decoded cache data goes out before the error, so the listener gets
            // data first. An entry that was valid and already delivered above is delivered a
            // second time here.
            if (lastCacheData != null) {
                deliverSuccess(lastCacheData);
            }
            deliverError(httpResp);
            return;
        }
        ErrorResponse finalResp = null;
        // Each attempt uses a new HttpClient with a 10-second timeout. A null or unsuccessful
        // response leads to another attempt, up to four in total. finalResp keeps the last
        // response.
        for (int i = 0; i < MAX_RETRIES; i++) {
            HttpClient httpClient = new HttpClient();
            httpClient.setTimeout(10000L);
            ErrorResponse httpResp = httpClient.request(params.getUrl());
            finalResp = httpResp;
            if (finalResp == null) {
                // Loop to retry.
            } else if (finalResp.isSuccess()) {
                break;
            }
        }

        if (finalResp.isSuccess() && finalResp.data != null && !cancelled) {
            T data = null;
            ParseResult<T> httpData = parser.parse(finalResp.data);
            // A null result or null data counts as a parse failure. The response message is
            // replaced with PARSE_ERROR_MESSAGE, any cache data is delivered, and then the error
            // is reported.
            if (httpData == null || httpData.data == null) {
                String msg = PARSE_ERROR_MESSAGE;
                finalResp.message = msg;
                if (lastCacheData != null) {
                    deliverSuccess(lastCacheData);
                }
                deliverError(finalResp);
                return;
            }
            data = httpData.data;
            if (data != null) {
                // Fresh data goes only to the parse listener. The success listener receives only
                // cached data.
                deliverParsed(data);
                // Data is stored only when the parse code is 200 and a key is set, using the
                // lifetime and version from params. A non-empty server signature is then saved
                // under the same key through CacheUtils.
                if (httpData.code == 200 && !TextUtils.isEmpty(cacheKey)) {
                    byte[] cacheData = parser.encodeCache(httpData.data);
                    if (cacheData != null) {
                        CacheManager.getInstance().putBytes("HTTP_CACHE", params.getCacheSeconds(), params.getCacheVersion(), params.getCacheKey(), cacheData);
                        if (!TextUtils.isEmpty(httpData.sig)) {
                            CacheUtils.writeCache(params.getCacheKey(), httpData.sig);
                        }
                    }
                }
                // Returning here skips the fallback below, so a fresh success never reaches the
                // error listener.
                return;
            }
        }
        // Reached when the last response was unsuccessful, had no body, or the request was
        // cancelled.
        if (lastCacheData != null) {
            deliverSuccess(lastCacheData);
        }
        deliverError(finalResp);
    }

    public static final String PARSE_ERROR_MESSAGE = "数据解析错误";

    public void cancel() {
        cancelled = true;
    }

    /**
     * Must run after params is set and before doWork builds the request. With a non-empty key
     * whose entry isValid reports false, the saved signature is added as "&sig=". Otherwise the
     * saved signature is removed; for an empty key that does nothing. For example, "…?act=list…"
     * with signature "ab" becomes "…?act=list…&sig=ab".
     */
    public final void appendSignature() {
        String url = params.getUrl();

        String cacheKey = params.getCacheKey();

        if (!TextUtils.isEmpty(cacheKey) && !CacheManager.getInstance().isValid("HTTP_CACHE", cacheKey)) {
            String signature = CacheUtils.readCache(params.getCacheKey());
            if (!TextUtils.isEmpty(signature)) {
                url = url + ("&sig=" + signature);
            }
        } else {
            CacheUtils.removeCache(params.getCacheKey());
        }

        params.setUrl(url);
    }

   /**
     * Runs the request on the network thread: cached data is delivered first, then data from the server.
     * @param params    http request params
     * @param extra     extra object kept with the request
     * @param successListener success listener
     * @param parseListener   parse listener
     * @param errorListener  error listener
     */
    public void execute(final RequestParams params,
                        Object extra,
                        final HttpCallbacks.SuccessListener<T> successListener,
                        final HttpCallbacks.ParseListener<T> parseListener,
                        final HttpCallbacks.ErrorListener errorListener) {
        // The public entry points all set cacheOnly to false except the two variants that take it
        // as an argument.
        start(params, extra, successListener, false, parseListener, errorListener);
    }
    public void executeNoSuccess(final RequestParams params,
                        Object extra,
                        final HttpCallbacks.ParseListener<T> parseListener,
                        final HttpCallbacks.ErrorListener errorListener) {
        // With no success listener, doWork skips the cache read entirely, so only the parse and
        // error callbacks fire.
        execute(params, extra, null, parseListener, errorListener);
    }
    public void executeNoData(final RequestParams params,
                                 final HttpCallbacks.SuccessListener<T> successListener,
                                 final HttpCallbacks.ParseListener<T> parseListener,
                                 final HttpCallbacks.ErrorListener errorListener) {
        start(params, null, successListener, false, parseListener, errorListener);
    }
    public void start(final RequestParams params,
                        Object extra,
                        final HttpCallbacks.SuccessListener<T> successListener,
                        final boolean cacheOnly,
                        final HttpCallbacks.ParseListener<T> parseListener,
                        final HttpCallbacks.ErrorListener errorListener) {
        // Fields are assigned before queuing because doWork reads them later on the worker thread.
        this.params = params;
        this.extra = extra;
        this.successListener = successListener;
        this.parseListener = parseListener;
        this.errorListener = errorListener;
        this.cacheOnly = cacheOnly;
        WorkerPool.execute(WorkerPool.Priority.NET, this);
    }

    public void executeWithCacheFlag(final RequestParams params,
                              final HttpCallbacks.SuccessListener<T> successListener,
                              final boolean cacheOnly,
                              final HttpCallbacks.ParseListener<T> parseListener,
                              final HttpCallbacks.ErrorListener errorListener) {
        start(params, null, successListener, cacheOnly, parseListener, errorListener);
    }

    public void executeNoCache(final RequestParams params,
                               final HttpCallbacks.SuccessListener<T> successListener,
                               final boolean cacheOnly,
                               final HttpCallbacks.ParseListener<T> parseListener,
                               final HttpCallbacks.ErrorListener errorListener,
                               final boolean noCache) {
        this.params = params;
        this.successListener = successListener;
        this.parseListener = parseListener;
        this.errorListener = errorListener;
        this.cacheOnly = cacheOnly;
        // Unlike start, this leaves extra unchanged and also sets noCache.
        this.noCache = noCache;
        WorkerPool.execute(WorkerPool.Priority.NET, this);
    }

    public void executeParseOnly(final RequestParams params,
                                 final HttpCallbacks.ParseListener<T> parseListener,
                                 final HttpCallbacks.ErrorListener errorListener) {
        // Passing a null success listener means no cache read, and cacheOnly stays false.
        executeNoData(params, null, parseListener, errorListener);
    }
    public void executeWithOptions(final RequestParams params,
                                         final HttpCallbacks.SuccessListener<T> successListener,
                                         final boolean cacheOnly,
                                         final HttpCallbacks.ParseListener<T> parseListener,
                                         final HttpCallbacks.ErrorListener errorListener,
                                         final boolean noCache,
                                         final boolean postToMain) {
        this.params = params;
        this.successListener = successListener;
        this.parseListener = parseListener;
        this.errorListener = errorListener;
        this.cacheOnly = cacheOnly;
        this.noCache = noCache;
        this.useCache = false;
        // With postToMain false, every callback runs on the worker thread that runs doWork.
        this.postToMain = postToMain;
        WorkerPool.execute(WorkerPool.Priority.NET, this);
    }
    public final boolean deliverSuccess(final T result) {
        // The result reflects only whether a listener was set. When posting, true does not mean
        // the callback has already run.
        boolean attached = successListener != null;
        if (successListener != null) {
            if (postToMain) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The successListener field is read when the posted runnable runs, not
                        // when it is posted.
                        successListener.onSuccess(result);
                    }
                });
            } else {
                successListener.onSuccess(result);
            }
        }
        return attached;
    }

    public final void deliverError(final ErrorResponse error) {
        if (errorListener != null) {
            if (postToMain) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error passed in may have a null message when all retries returned
                        // unsuccessful responses.
                        errorListener.onError(error);
                    }
                });
            } else {
                errorListener.onError(error);
            }
        }
    }

    public final void deliverParsed(final T object) {
        if (parseListener != null) {
            if (postToMain) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseListener.onParsed(object);
                    }
                });
            } else {
                parseListener.onParsed(object);
            }
        }
    }

    public final void deliverStart() {
        if (parseListener != null) {
            if (postToMain) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseListener.onStart();
                    }
                });
            } else {
                parseListener.onStart();
            }
        }
    }
    /**
     * Runs doWork synchronously with callbacks invoked directly. The caller blocks through all
     * retries, so it must not be on the main thread, where Android rejects network access.
     */
    public void executeDirect(final RequestParams params,
                               final HttpCallbacks.SuccessListener<T> successListener,
                               final boolean cacheOnly,
                               final HttpCallbacks.ParseListener<T> parseListener,
                               final HttpCallbacks.ErrorListener errorListener,
                               final boolean noCache) {
        this.params = params;
        this.successListener = successListener;
        this.parseListener = parseListener;
        this.errorListener = errorListener;
        this.cacheOnly = cacheOnly;
        this.noCache = noCache;
        this.useCache = false;
        this.postToMain = false;
        doWork();
    }

}
