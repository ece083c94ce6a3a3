/*
 * Runs one HTTP POST on the network worker pool and reports back through callbacks. A caller gets
 * an instance (for example from RequestFactory) and calls execute, which stores the request and
 * handlers and queues this Runnable; run then fires cache and finish callbacks, checks
 * connectivity, posts with retries and hands a successful body to the translater to produce T.
 * Every callback goes to the main looper unless callbackInMainThread is false, in which case it
 * runs on the worker thread.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

import app.http.ErrorResponse;
import app.http.HttpClient;
import app.log.AppLogger;
import app.parser.ParsedResponse;
import app.parser.ResponseTranslater;
import app.pool.WorkerPool;

import com.melnodex.msg.utils.NetworkStateUtil;

import java.util.HashMap;

public class DuoHttpRequest<T, V extends ResponseTranslater<T>>
        implements Runnable {

    public static String logTag = "DuoHttpRequest";

    /**
     * Counts retries after the first post: the loop runs while attempts <= 2, so up to three posts
     * are made.
     */
    public final static int maxRetries = 2;// 最多重试次数
    public final static String parseErrorText = "数据解析错误";

    // 取消请求
    public boolean cancelled = false;
    // 是否还未开始执行
    public boolean notStarted = true;

    /**
     * Bound to the main looper, so posted callbacks run on the main thread whichever thread builds
     * this object.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean callbackInMainThread = true;

    // 请求的详细信息，包括uri，请求的POST数据等
    public RequestParams request;
    // 用于解析回调结果的接口
    public ResponseTranslater<T> translater;

    public boolean cacheReturn;
    public boolean skipCache;

    public HttpCallbacks.CacheCallback<T> cacheHandler;
    public HttpCallbacks.ResultCallback<T> resultHandler;
    public HttpCallbacks.ErrorCallback errorHandler;

    public static HashMap<String, Long> lastRequestTimes = new HashMap<String, Long>();

    /**
     * The translater turns a successful response body into T; RequestFactory passes a
     * ResponseFactory here.
     */
    public DuoHttpRequest(V tt) {
        this.translater = tt;
    }

    /**
     * 请求被取消后，成功解析的结果不会再回调
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * 保存请求设置和回调，并将请求放入线程池执行
     */
    public void execute(RequestParams req,
                        HttpCallbacks.CacheCallback<T> cacheHandler, boolean cacheReturn,
                        HttpCallbacks.ResultCallback<T> handler,
                        HttpCallbacks.ErrorCallback errorHandler, boolean skipCache,
                        boolean callbackInMainThread) {
        this.request = req;
        this.cacheHandler = cacheHandler;
        this.resultHandler = handler;
        this.errorHandler = errorHandler;
        this.cacheReturn = cacheReturn;
        this.skipCache = skipCache;
        this.notStarted = false;
        this.callbackInMainThread = callbackInMainThread;
        // All fields are set before the request is queued; execute returns without waiting for
        // run.
        WorkerPool.execute(WorkerPool.Priority.NET, this);
    }

    // 回调缓存处理器，有处理器时返回true
    public final boolean deliverCache() {
        // Returns true only when a cache handler exists; run ignores the value.
        if (cacheHandler != null) {
            if (callbackInMainThread) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        cacheHandler.onCacheFinish();
                    }
                });
            } else {
                cacheHandler.onCacheFinish();
            }
            return true;
        }

        return false;
    }

    // 请求发生错误时的回调
    public final void deliverError(final ErrorResponse response) {
        // Errors with no handler are dropped silently.
        if (errorHandler != null) {
            if (callbackInMainThread) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        errorHandler.onError(response);
                    }
                });
            } else {
                errorHandler.onError(response);
            }
        }
    }

    /**
     * result is final so the posted Runnable can capture it.
     */
    public final void deliverResult(final T result) {
        AppLogger.debug(logTag, "remote Handler");
        if (resultHandler != null) {
            if (callbackInMainThread) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        resultHandler.onResult(result);
                    }
                });
            } else {
                resultHandler.onResult(result);
            }
        }
    }

    /**
     * 回调结果处理
     */
    public final void deliverFinish() {
        if (resultHandler != null) {
            if (callbackInMainThread) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        resultHandler.onFinish();
                    }
                });
            } else {
                resultHandler.onFinish();
            }

        }
    }

    @Override
    public void run() {
        // Order matters to callers: cache and finish callbacks fire first, before the connectivity
        // check and the post, so onFinish reaches a ResultCallback ahead of onResult or onError.
        request.getCacheKey();

        // 缓存回调
        deliverCache();

        // 不管命中与否都要调用
        deliverFinish();

        // 如果网络不可用，直接返回
        if (!NetworkStateUtil.isNetworkAvailable()) {
            // Without connectivity nothing is posted and the error carries only this message.
            ErrorResponse result = new ErrorResponse();
            result.message = "当前网络不可用，请检查你的网络设置";

            deliverError(result);
            return;
        }

        request.getInterval();

        ErrorResponse result;
        // Trace: failure on every try gives attempts 1, 2, 3, and the loop stops once attempts is
        // 3, above maxRetries; a success ends it at once.
        int attempts = 0;
        do {
            AppLogger.debug(logTag, "post :" + request.getUrl());
            AppLogger.debug(logTag, "post :" + request.getPostData());
            result = new HttpClient().post(request.getUrl(),
                    request.getPostData());
            ++attempts;
            AppLogger.debug(logTag, "No." + attempts + " return:" + request.getUrl());
        } while ((result == null || !result.isSuccess())
                && attempts <= maxRetries);

        AppLogger.debug(logTag, result.summary());
        // 如果成功
        if (result.isSuccess() && result.data != null && !cancelled) {
            // cancelled is read only here, after the posts, so cancel() does not stop attempts
            // already under way.
            ParsedResponse<T> parsed = translater
                    .translate(result.data);
            // A null ParsedResponse or a null value counts as a parse failure: the message becomes
            // parseErrorText and the error path below runs.
            T value = parsed != null ? parsed.value : null;
            if (value != null) {
                deliverResult(value);
                return;
            } else {
                AppLogger.debug(logTag, "失败：" + result.detail);
                result.message = parseErrorText;
            }
        } else {
            AppLogger.debug(logTag, request.getUrl() + "\r\n" + result.status + "\r\r" + result.message);
        }

        // Reached after the last failed post or a parse failure; result holds the response of the
        // final attempt.
        deliverError(result);
    }

}
