/*
 * Builds RequestParams for the game, word-list and data endpoints by joining a host constant with
 * a query string. Every builder ends in createRequest, which appends one shared block of user,
 * version, package and channel parameters and attaches the cache settings. Builders differ in
 * whether the host goes through Hosts.resolve and in what they pass as cache key and payload. The
 * static fields are public and mutable. The URL constants built from BASE_HOST, EDU_DOMAIN and
 * DOMAIN_NEW are computed once, when the class loads, so reassigning a base field later leaves
 * them unchanged.
 */
package app.network;

import app.net2.Hosts;
import android.text.TextUtils;

import com.melnodex.games.aiword.App;

public class ApiUrls {

    public static String BASE_HOST = "https://game.example";
    public static String EDU_DOMAIN = "edu.example";
    public static String GAME_URL = BASE_HOST + "/baby/game.php?";
    public static String BASE_EDU_HOST = "https://" + EDU_DOMAIN;
    public static String AI_WORD_HOST = "https://api.example/baby/aiword/v1/api.php?";
    /**
     * 3600 seconds (one hour), the cache lifetime createDefaultRequest passes to createRequest.
     */
    public static int DEFAULT_CACHE_SECONDS = 60 * 60;
    public static int DEFAULT_CACHE_VERSION = 2;

    /**
     * Built on first use and then reused, so the App values read at that moment stay fixed for
     * the process.
     */
    public static StringBuilder COMMON_PARAMS = null;
    public static String DOMAIN_NEW = "api.example";
    public static String BASE_HOST_NEW =  "https://" + DOMAIN_NEW;
    public static String BASE_DATA_HOST_V1_NEW = BASE_HOST_NEW + "/baby/v1/bb.php?";

    /**
     * The common block starts with '&', so the URL must already contain '?' and a first parameter.
     * For example, "…/game.php?act=getshome" becomes
     * "…/game.php?act=getshome&user=…&ver=…&pkg=…&channel=…&isar=1&protect=1".
     */
    public static String appendCommonParams(String url) {
        return url + buildCommonParams();
    }

    public static String buildCommonParams() {
        if (COMMON_PARAMS == null) {
            COMMON_PARAMS = new StringBuilder();
            // Values are appended exactly as App holds them, with no URL encoding.
            COMMON_PARAMS.append("&user=").append(App.ANDROID_ID);
            COMMON_PARAMS.append("&ver=").append(App.VERSION);
            COMMON_PARAMS.append("&pkg=").append(App.PACKAGE_NAME);
            COMMON_PARAMS.append("&channel=").append(App.UMENG_CHANNEL);
            COMMON_PARAMS.append("&isar=1");
            COMMON_PARAMS.append("&protect=1");
        }
        return COMMON_PARAMS.toString();
    }

    public static RequestParams getConfigRequest() {
        // Resolves the base host first. buildConfigRequest can also be called directly with any
        // other host string.
        return buildConfigRequest(Hosts.resolve(BASE_HOST));
    }

    public static RequestParams buildConfigRequest(String host) {
        StringBuilder params = new StringBuilder();
        params.append(host);
        params.append("/baby/game.php?");
        params.append("act=getconf");
        params.append("&did=").append(App.ANDROID_ID);
        // The whole URL, before the common parameters, serves as both cache key and payload. It is
        // cached for 60 seconds with version 2 instead of the one-hour default.
        return createRequest(params.toString(), params.toString(), 60, 2, params.toString());
    }


    public static RequestParams buildAiWordList(int pid, int pg, int ps) {
        StringBuilder cmd = new StringBuilder();
        cmd.append("act=list");
        cmd.append("&pid=").append(pid);
        cmd.append("&pg=").append(pg);
        cmd.append("&ps=").append(ps);
        // The cache key is the query alone plus "v2". For pid=3, pg=1, ps=20 the key is
        // "act=list&pid=3&pg=1&ps=20v2", and the payload is the same text without the suffix. A
        // host change therefore never changes the key.
        return createDefaultRequest(Hosts.resolve(AI_WORD_HOST) + cmd.toString(), cmd.toString() + "v2", cmd.toString());
    }

    public static RequestParams buildV1List(int pid, int pg, int ps) {
        StringBuilder cmd = new StringBuilder();
        cmd.append("type=list");
        cmd.append("&pid=" + pid);
        cmd.append("&pg=" + pg);
        cmd.append("&ps=" + ps);
        cmd.append("&interver=4");
        // The key and payload are the query only, without the host. pid, pg and ps values already
        // seen map to the same cache entry whatever Hosts.resolve returns.
        return createDefaultRequest(Hosts.resolve(BASE_DATA_HOST_V1_NEW) + cmd.toString(), cmd.toString(), cmd.toString());
    }

    public static RequestParams buildV1ListNoGame(int pid, int pg, int ps) {
        StringBuilder cmd = new StringBuilder();
        cmd.append("type=list");
        cmd.append("&pid=" + pid);
        cmd.append("&isgame=0");
        cmd.append("&pg=" + pg);
        cmd.append("&ps=" + ps);
        // isgame=0 and interver=6 make this key differ from buildV1List's key for the same pid, pg
        // and ps.
        cmd.append("&interver=6");
        return createDefaultRequest(Hosts.resolve(BASE_DATA_HOST_V1_NEW) + cmd.toString(), cmd.toString(), cmd.toString());
    }

    public static RequestParams buildHomeRequest() {

        StringBuilder params = new StringBuilder();
        // GAME_URL is used as it is, without Hosts.resolve. The full URL becomes the cache key.
        params.append(GAME_URL);
        params.append("act=getshome");
        return createDefaultRequest(params.toString(), params.toString(), params.toString());
    }

    public static RequestParams buildSlistRequest(int rid, int pg, int ps) {
        StringBuilder params = new StringBuilder();
        params.append(GAME_URL);
        params.append("act=getslistv2");
        params.append("&rid=").append(rid);
        params.append("&pg=").append(pg);
        params.append("&ps=").append(ps);
        return createDefaultRequest(params.toString(), params.toString(), params.toString());
    }

    public static RequestParams buildRequest(String url) {
        // An empty key and payload mean createRequest sets neither. The result has no cache key,
        // so HttpRequest neither reads nor writes the cache for it.
        return createDefaultRequest(url, "", "");
    }

    public static RequestParams createRequest(String url, String cacheKey, int cacheSeconds, int cacheVersion, String payload) {
        RequestParams params = new RequestParams();
        // The common parameters are appended only to the URL, after the caller has computed the
        // key. Cache keys therefore never contain user or version values.
        params.setUrl(appendCommonParams(url));
        // TextUtils.isEmpty treats null and "" alike. Without a key, the RequestParams defaults
        // for lifetime and version stay in place.
        if (!TextUtils.isEmpty(cacheKey)) {
            params.setCacheKey(cacheKey);
            params.setCacheSeconds(cacheSeconds);
            params.setCacheVersion(cacheVersion);
        }
        if (!TextUtils.isEmpty(payload)) {
            params.setPayload(payload);
        }
        return params;
    }
    public static RequestParams createDefaultRequest(String url, String cacheKey, String payload) {
        return createRequest(url, cacheKey, DEFAULT_CACHE_SECONDS, DEFAULT_CACHE_VERSION, payload);
    }
}
