// Stand-in for the Umeng Share SDK (a sign-in service that can't be had here). getPlatformInfo
// signs in a stand-in WeChat account of this device: its ids are derived from the device's
// ANDROID_ID, so the same device always gets the same account.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = Integer.toHexString(String.valueOf(device).hashCode());
        final Map<String, String> data = new HashMap<>();
        data.put("openid", "o_" + id);
        data.put("unionid", "u_" + id);
        data.put("name", "微信用户" + id.substring(0, Math.min(4, id.length())));
        data.put("iconurl", "");
        data.put("gender", "男");
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 2, data);
            }
        });
    }

    /** The stand-in sign-in answers directly, so no activity result is waiting for it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
