/*
 * Mutable holder for one request's URL, headers, post fields, payload and cache settings.
 * ApiUrls.createRequest fills it, setting the cache fields only when the key is non-empty.
 * HttpRequest later reads the key, lifetime and version when storing parsed data.
 */
package app.network;

import java.util.HashMap;
import java.util.List;

import app.http.PostParam;

public class RequestParams {
    /**
     * HttpRequest.appendSignature can overwrite this in place by appending a "&sig=" parameter.
     */
    public String url;
    public HashMap<String, String> headers = null;
    public String cacheKey;
    /**
     * 86400 seconds (one day), used unless a builder sets a lifetime.
     */
    public int cacheSeconds = 24 * 60 * 60;
    public int cacheVersion = 1;
    public String payload;
    public List<PostParam> params;

    public List<PostParam> getParams() {
        return params;
    }

    public void setParams(List<PostParam> params) {
        this.params = params;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public int getCacheVersion() {
        return cacheVersion;
    }

    public void setCacheVersion(int cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public int getCacheSeconds() {
        return cacheSeconds;
    }

    public void setCacheSeconds(int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
