/*
 * Caches the WebView user agent string in memory and preferences, together with the time it was
 * last read. A lazily created singleton starts from the stored value. getUserAgent(false) returns
 * the cached string unchanged. getUserAgent(true) reuses it only when it is non-empty and stamped
 * less than three days ago; otherwise it reads the string from a temporary WebView that is
 * destroyed afterwards.
 */
package com.melnodex.msg.ad;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.sdk.AppSdk;

import app.util.Prefs;

public class UserAgentCache {
    public static final String UA_KEY = "SP_UA";
    public static final String UA_TIME_KEY = "SP_UA_TIME";
    /**
     * Three days is 259200000 ms, which fits in the int arithmetic before the value is widened to
     * long.
     */
    private static final long UA_EXPIRED_MS = 3 * 24 * 60 * 60 * 1000;

    public String userAgent = "";
    public static volatile UserAgentCache instance = null;
    public UserAgentCache() {
        userAgent = Prefs.getString(UA_KEY);
    }

    public static UserAgentCache getInstance() {
        if (instance ==null) {
            synchronized (UserAgentCache.class) {
                if (instance == null) {
                    instance = new UserAgentCache();
                }
            }
        }
        return instance;
    }

    public String getUserAgent(boolean withInit){
        if(!withInit){
            return userAgent;
        }else{
            if(!TextUtils.isEmpty(userAgent)){
                //如果非空则开始判断是否过期，超过3天重新init
                long time = Prefs.getLongValue(UA_TIME_KEY,0);
                // A zero timestamp means the string was never read here, which forces a refresh.
                if(time > 0 && System.currentTimeMillis()-time < UA_EXPIRED_MS){
                    return userAgent;
                }
            }
            // Any exception from creating the WebView is swallowed, and the previous value is
            // returned.
            try{
                WebView webView = new WebView(AppSdk.getApplication());
                try {
                    updateUserAgent(webView);
                } finally {
                    webView.destroy();
                }
                return userAgent;
            }catch (Exception e){
            }
        }

        return userAgent;
    }

    public void updateUserAgent(WebView webView) {
        if (webView == null || AppSdk.getApplication()==null) {//SDK未初始化
            return;
        }
        try {
            WebSettings settings = webView.getSettings();
            String ua = settings.getUserAgentString();

            // Preferences are rewritten only when the string changed, but the timestamp is
            // refreshed on every successful read, which restarts the three-day window.
            if (!TextUtils.equals(ua, userAgent)) {
                if (TextUtils.isEmpty(userAgent)) {

                } else {

                }
                userAgent = ua;
                Prefs.saveString(UA_KEY, ua);
            }

            Prefs.saveLong(UA_TIME_KEY, System.currentTimeMillis());
        } catch (Exception e) {
        }
    }
}
