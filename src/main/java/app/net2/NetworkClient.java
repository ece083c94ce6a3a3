/*
 * Gathers the backend addresses and the HTTP clients. Each endpoint is BASE_URL plus a script name
 * plus an act query, as the path constants are built. A static initialiser creates one OkHttp
 * client with the parameter and host interceptors, and two Retrofit instances over it. initCache
 * must run with a Context before buildCacheRetrofit; it opens a disk LRU cache and a second client
 * that puts CacheInterceptor first. buildCommonParams collects the user, device and app
 * identifiers for request bodies.
 */
package app.net2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;

import java.io.File;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.sdk.AppSdk;
import app.util.FileUtil;

/**
 * 网络请求的客户端
 */
public class NetworkClient {

    // 接口拼凑方式是
    // BASE_URL / PATH / action

    public static final String BASE_URL = "https://api.example/project/chinese/";

    // ****************************************************************************
    private static final String PATH_QUERY = "query.php";
    // ****************************************************************************
    public static final String PATH_WORD_QUERY = PATH_QUERY + "?act=record";
    /**
     * 配置信息
     */
    public static final String PATH_SETTINGS = PATH_QUERY + "?act=config";
    /**
     * 排行榜
     */
    public static final String PATH_RANK = PATH_QUERY + "?act=rank";
    /**
     * 例句
     */
    public static final String PATH_EXMPLE = PATH_QUERY + "?act=sentence";
    /**
     * Resolves to BASE_URL + "query.php?act=vip". Retrofit keeps the query string that sits in the
     * relative path.
     */
    public static final String PATH_VIP = PATH_QUERY + "?act=vip";
    /**
     * 拉取收藏内容
     */
    public static final String PATH_WORD_QUERYFAVOR = PATH_QUERY + "?act=favor";
    public static final String PATH_WORD_GLIST = PATH_QUERY + "?act=glist";
    /**
     * 收藏列表
     */
    public static final String PATH_WORD_FAVORLIST = PATH_QUERY + "?act=favorlist";
    /**
     * 点赞
     */
    public static final String PATH_WORD_LIKE = PATH_QUERY + "?act=like";
    /**
     * 拉取最近使用
     */
    public static final String PATH_HISTORY = PATH_QUERY + "?act=history";
    /**
     * The blist, library and wall actions share query.php, like the actions above, and differ only
     * in the act value.
     */
    public static final String PATH_WORD_BLIST = PATH_QUERY + "?act=blist";
    public static final String PATH_WORD_LIBRARY = PATH_QUERY + "?act=library";
    public static final String PATH_WORD_CWALL = PATH_QUERY + "?act=wall";
    /**
     * 删除
     */
    public static final String PATH_WORD_DELETE = PATH_QUERY + "?act=delete";
    public static final String PATH_WORD_SETSTEP = PATH_QUERY + "?act=setstep";
    /**
     * 成长值
     */
    public static final String PATH_GROW = PATH_QUERY + "?act=grow";
    /**
     * 收藏
     */
    public static final String PATH_COLLECT = PATH_QUERY + "?act=collect";
    /**
     * 拉取云盘token
     */
    public static final String PATH_CLOUD_TOKEN = PATH_QUERY + "?act=token";
    /**
     * 拉取我的作品
     */
    public static final String PATH_GET_MYWORDS = PATH_QUERY + "?act=mywork";
    /**
     * 用户注册
     */
    public static final String PATH_REGISTER = PATH_QUERY + "?act=register";
    /**
     * 注销
     */
    public static final String PATH_UNREGISTER = PATH_QUERY + "?act=unreg";
    /**
     * 等级信息
     */
    public static final String PATH_LEVELS = PATH_QUERY + "?act=levels";
    /**
     * 等级信息
     */
    public static final String PATH_LEVEL = PATH_QUERY + "?act=level";
    /**
     * Used by ApiService.updateData.
     */
    public static final String PATH_UPDATE_ALL = PATH_QUERY + "?act=update";
    // ****************************************************************************
    /**
     * 支付接口
     */
    private static final String PATH_PAY = "pay.php";
    // ****************************************************************************
    /**
     * 建立订单
     */
    public static final String PATH_ORDER_PAY = PATH_PAY + "?act=buy";
    /**
     * 验证订单
     */
    public static final String PATH_ORDER_CHECK = PATH_PAY + "?act=check";
    // ****************************************************************************
    private static final String PATH_CHECK = "check.php";
    // ****************************************************************************
    public static final String PATH_CENSOR_TXT = PATH_CHECK + "?act=txt";
    /**
     * The check.php actions back ApiService's checkText and checkImage.
     */
    public static final String PATH_CENSOR_IMG = PATH_CHECK + "?act=img";
    // ****************************************************************************
    public static OkHttpClient okHttpClient;
    /**
     * Stays null until initCache succeeds. It is the only client with CacheInterceptor.
     */
    public static OkHttpClient cacheHttpClient;
    /**
     * Opened in initCache and shared with the CacheInterceptor instance created there.
     */
    public static DiskLruCache cache;
    public static Retrofit retrofit;
    public static Retrofit retrofitBackup;
    // 静态公共参数
    public static CommonBody commonBody;
    /**
     * Set by initCache. ensureCacheDir does nothing while it is null.
     */
    public static File cacheDir;

    // --- 1. 使用系统默认的 TrustManager ---
    public static TrustManager[] trustAllCerts = defaultTrustManagers();

    /**
     * Returns the platform default trust managers, initialised from the system key store via the
     * null KeyStore. An empty array is returned if that fails.
     */
    private static TrustManager[] defaultTrustManagers() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            return tmf.getTrustManagers();
        } catch (Exception e) {
            return new TrustManager[0];
        }
    }

    static {
        // Application interceptors run in the order added: CommonParamsInterceptor, then Hosts,
        // then the network.
        okHttpClient =
                new OkHttpClient.Builder()
                        .addInterceptor(new CommonParamsInterceptor())
                        .addInterceptor(new Hosts())
                        .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        // Shares okHttpClient and BASE_URL with retrofit, so requests through either go the same
        // way.
        retrofitBackup = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

    }

    /**
     * @brief get retrofit object
     */
    public static Retrofit getRetrofitBackup() {
        return retrofitBackup;
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Builds an SSLContext over trustAllCerts, which holds the default trust managers. Returns
     * null if the context cannot be created or initialised.
     */
    public static SSLSocketFactory createTrustAllSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Deletes the cache directory through FileUtil and recreates it when it is absent.
     */
    public static void ensureCacheDir() {
        if (null != cacheDir) {
            FileUtil.delete(cacheDir);
            // 这里做了一个限制，就是当文件存在并且是一个文件的情况流氓一下
            if (!cacheDir.exists() || cacheDir.isFile()) {
                cacheDir.mkdirs();
            }
        }
    }

    /**
     * initCache must run first. While cacheHttpClient is still null, Retrofit's builder rejects
     * the client and throws.
     */
    public static Retrofit buildCacheRetrofit() {

        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(cacheHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

    }

    /**
     * Builds a fresh map on each call. uid is added only when UserMgr holds a user with a
     * non-empty uid, so requests without one lack the key. isar is fixed at 1, like
     * CommonBody.isAr.
     */
    public static Map<String, Object> buildCommonParams() {
        Map<String, Object> commonParams = new HashMap<>();
        User user = UserMgr.getIns().getUser();
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            commonParams.put("uid", user.uid);
        }
        commonParams.put("did", AppSdk.ANDROID_ID);
        commonParams.put("ver", App.VERSION_CODE);
        commonParams.put("pkg", App.PACKAGE_NAME);
        commonParams.put("channel", App.UMENG_CHANNEL);
        commonParams.put("isar", 1);
        commonParams.put("sysver", Build.VERSION.RELEASE);
        return commonParams;
    }

    /**
     * Creates http-cache under the app cache directory. It opens the cache with app version 1, one
     * value per entry, and a cap of 1024 * 1024 * 1000 = 1,048,576,000 bytes, which still fits an
     * int. It then builds cacheHttpClient. Any failure is swallowed and leaves cacheHttpClient
     * null.
     */
    public static void initCache(Context context) {
        try {
            cacheDir = new File(context.getCacheDir(), "http-cache");
            // 这里做了一个限制，就是当文件存在并且是一个文件的情况流氓一下
            if (!cacheDir.exists() || cacheDir.isFile()) {
                cacheDir.mkdirs();
            }
            cache = DiskLruCache.open(cacheDir, 1, 1, 1024 * 1024 * 1000);

            // CacheInterceptor is added first, so a hit returns before the parameter and host
            // interceptors run. The key is built from the request as the caller made it.
            cacheHttpClient =
                    new OkHttpClient.Builder()
                            .addInterceptor(new CacheInterceptor(cache))
                            .addInterceptor(new CommonParamsInterceptor())
                            .addInterceptor(new Hosts())
                            .build();
        } catch (Exception e) {
        }
    }

}
