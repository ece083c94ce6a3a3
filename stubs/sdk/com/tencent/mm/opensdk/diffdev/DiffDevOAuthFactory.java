// Stand-in for the WeChat OpenSDK (a sign-in service that can't be had here). A QR sign-in session
// is asked of the sign-in server (open.weixin.qq.com, reached through the stub.base setting when it
// is set): it hands out the QR image, then its state is polled until the phone side has scanned and
// confirmed (an auth code), cancelled, or the session timed out.
package com.tencent.mm.opensdk.diffdev;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Runs one QR sign-in session at a time on its own thread: auth interrupts any earlier session,
 * fetches the QR image, then polls the session state every half second until it is confirmed,
 * cancelled, timed out or fails. Each result is posted to the main thread and dropped there if
 * that session was replaced or detached meanwhile.
 */
public class DiffDevOAuthFactory {
    private static final IDiffDevOAuth INSTANCE = new QrOAuth();

    public static IDiffDevOAuth getDiffDevOAuth() {
        return INSTANCE;
    }

    private static class QrOAuth implements IDiffDevOAuth {
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile Thread session;

        @Override
        public boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature,
                            OAuthListener listener) {
            detach();
            session = new Thread(() -> run(appId, scope, nonceStr, timeStamp, signature, listener), "wechat-qr-auth");
            session.start();
            return true;
        }

        @Override
        public boolean detach() {
            Thread running = session;
            session = null;
            if (running != null)
                running.interrupt();
            return true;
        }

        private void run(String appId, String scope, String nonceStr, String timeStamp, String signature,
                         OAuthListener listener) {
            Thread self = Thread.currentThread();
            try {
                JSONObject qr = get("/connect/sdk/qrconnect?appid=" + enc(appId) + "&scope=" + enc(scope) + "&noncestr="
                        + enc(nonceStr) + "&timestamp=" + enc(timeStamp) + "&signature=" + enc(signature));
                if (qr.getIntValue("errcode") != 0) {
                    finish(self, listener, OAuthErrCode.WechatAuth_Err_NormalErr, null);
                    return;
                }
                String uuid = qr.getString("uuid");
                byte[] image = Base64.decode(qr.getJSONObject("qrcode").getString("qrcodebase64"), Base64.DEFAULT);
                post(self, () -> listener.onAuthGotQrcode(null, image));
                boolean scanned = false;
                while (session == self) {
                    JSONObject state = get("/connect/l/qrconnect?uuid=" + enc(uuid));
                    int code = state.getIntValue("wx_errcode");
                    if (code == 404 && !scanned) {
                        scanned = true;
                        post(self, listener::onQrcodeScanned);
                    } else if (code == 405) {
                        finish(self, listener, OAuthErrCode.WechatAuth_Err_OK, state.getString("wx_code"));
                        return;
                    } else if (code == 403) {
                        finish(self, listener, OAuthErrCode.WechatAuth_Err_Cancel, null);
                        return;
                    } else if (code == 402) {
                        finish(self, listener, OAuthErrCode.WechatAuth_Err_Timeout, null);
                        return;
                    }
                    Thread.sleep(500);
                }
            } catch (InterruptedException ignored) {
            } catch (Exception e) {
                finish(self, listener, OAuthErrCode.WechatAuth_Err_NetworkErr, null);
            }
        }

        private void finish(Thread self, OAuthListener listener, OAuthErrCode code, String authCode) {
            post(self, () -> listener.onAuthFinish(code, authCode));
        }

        /** Delivers on the main thread, unless the session was detached meanwhile. */
        private void post(Thread self, Runnable callback) {
            main.post(() -> {
                if (session == self)
                    callback.run();
            });
        }

        private static JSONObject get(String path) throws Exception {
            String base = System.getProperty("stub.base");
            URL url = new URL((base == null || base.isEmpty() ? "https://" : base + "/") + "open.weixin.qq.com" + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                return JSON.parseObject(out.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        }

        private static String enc(String value) throws Exception {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
    }
}
