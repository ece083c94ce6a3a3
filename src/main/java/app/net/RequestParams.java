/*
 * Holds one request's URL, form fields, optional JSON body, headers and cache settings through
 * plain fields and accessors; DuoHttpRequest reads the URL and form fields when posting.
 * buildCacheKey derives a key from the contents when none is set explicitly.
 */
package app.net;

import android.text.TextUtils;

import app.http.PostParam;
import app.util.WeChatAuth;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RequestParams {

    public String url;
    public String stamp;

    public String cacheKey;

    public List<PostParam> postData;

    public JSONObject postJson;

    /**
     * Defaults: expireGranularity 24*60*60 = 86400 with expireValue 1; interval 0; headers null
     * until set.
     */
    public int expireGranularity = 24 * 60 * 60;
    public int expireValue = 1;
    public int interval = 0;
    public HashMap<String, String> headers = null;

    public RequestParams() {

    }

    public String getCacheKey() {
        return cacheKey;
    }

    public int getExpireGranularity() {
        return expireGranularity;
    }

    public int getExpireValue() {
        return expireValue;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * An explicit non-empty cacheKey wins; otherwise the key is WeChatAuth.sha1 of the URL
     * followed by each field's name and value in list order, e.g. URL "u" with (a,1),(b,2) hashes
     * "ua1b2", so reordered fields give a different key.
     */
    public String buildCacheKey() {
        String s = getCacheKey();
        if (!TextUtils.isEmpty(s)) {
            return s;
        }

        // url must be set here: StringBuilder rejects a null String with NullPointerException.
        StringBuilder sb = new StringBuilder(getUrl());
        if (getPostData() != null) {
            for (PostParam param : getPostData()) {
                sb.append(param.getName());
                sb.append(param.getValue());
            }
        }
        return WeChatAuth.sha1(sb.toString());
    }

    public List<PostParam> getPostData() {
        return postData;
    }

    public JSONObject getPostJson() {
        return postJson;
    }

    public String getStamp() {
        return stamp;
    }

    public String getUrl() {
        return url;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setExpireGranularity(int expireGranularity) {
        this.expireGranularity = expireGranularity;
    }

    public void setExpireValue(int expireValue) {
        this.expireValue = expireValue;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setPostData(List<PostParam> postData) {
        this.postData = postData;
    }

    public void setPostJson(JSONObject json) {
        postJson = json;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
