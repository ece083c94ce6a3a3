/*
 * Drives the WeChat QR-code login from start to finish using static state. startLogin stores the
 * login listener, fetchJsapiTicket obtains a cached or fresh SDK ticket, and requestQrAuth signs
 * the ticket and starts the SDK's QR auth with an AuthListener. The listener's auth code flows
 * back through onAuthCode into fetchAccessToken and then fetchUserInfo, which hands the profile to
 * UserMgr. Network work runs as asynchronous OkHttp calls, so results arrive on background
 * threads, and failures are posted as EventBus events rather than thrown.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import app.model.CountHolder;
import app.net2.Hosts;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信授权
 **/
public class WeChatAuth {

    /**
     * Time in milliseconds when jsapiTicket was stored. Together with TOKEN_EXPIRE_MS it decides
     * whether the cached ticket can be reused.
     */
    public static long ticketTime;
    public static String jsapiTicket = "";
    /**
     * Set by startLogin and read by fetchUserInfo when the profile request completes. A second
     * startLogin before then replaces the listener for the earlier flow.
     */
    public static UserMgr.LoginListener loginListener;

    public static String getJsapiTicket() {
        return jsapiTicket;
    }

    public static String setJsapiTicket(String mjsapiTicket) {
        jsapiTicket = mjsapiTicket;
        return jsapiTicket;
    }


    public static long setTicketTime(long ticketTime) {
        WeChatAuth.ticketTime = ticketTime;
        return ticketTime;
    }

    public static void loginWithToken(String token, String openId) {
        fetchUserInfo(token, openId);
    }

    public static UserMgr.LoginListener getLoginListener() {
        return loginListener;
    }

    public static void onAuthCode(String code) {
        fetchAccessToken(code);
    }

    /**
     * 把字节数组转换成16进制字符串
     */
    public static String toHex(byte[] bArray) {
        String result = "";
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF turns the signed byte into 0-255, and single digits get a leading
            // zero. For example, bytes -1 and 10 become "ff" and "0a", so each byte yields two
            // characters.
            String sTemp = Integer.toHexString(0xFF & bArray[i]);
            result += sTemp.length() == 1 ? "0" + sTemp : sTemp;
        }
        return result;
    }

    /**
     * 停止授权
     */
    public static void detachAuth() {
        // Stops the SDK's QR auth session obtained from the same factory that requestQrAuth uses.
        DiffDevOAuthFactory.getDiffDevOAuth().detach();
    }

    /**
     * ticket有效期（2小时）
     */
    public static final long TOKEN_EXPIRE_MS = 2 * 60 * 60 * 1000;

    /**
     * 获取token
     *
     * @param code 回调返回的code，授权登录后获取
     */
    public static void fetchAccessToken(String code) {
        // Exchanges the auth code for an access token and openid. A network failure, missing body
        // or parse error posts CountValue(0) and stops the chain there.
        String urlStr = String.format(Locale.getDefault(), "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code);
        Request request = new Request.Builder().url(Hosts.resolve(urlStr)).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new CountHolder.CountValue(0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (null != response.body()) {
                    try {
                        JSONObject jsonObject = JsonParser.parseObject(response.body().string(), JSONObject.class);
                        // getString yields null for absent keys, so a reply without these fields
                        // reaches fetchUserInfo with null values.
                        loginWithToken(jsonObject.getString("access_token"), jsonObject.getString("openid"));
                    } catch (Exception e) {
                        EventBus.getDefault().post(new CountHolder.CountValue(0));
                    }
                } else {
                    EventBus.getDefault().post(new CountHolder.CountValue(0));
                }
            }
        });
    }

    /**
     * Hashes the text's bytes in the platform default charset and returns 40 lowercase hex
     * characters via toHex. If the algorithm is unavailable it returns the literal string "getSha1
     * failed" instead.
     */
    public static String sha1(String text) {
        try {
            MessageDigest messageDigest = MessageDigest
                    .getInstance("sha1");
            messageDigest.update(text.getBytes());
            String digest = toHex(messageDigest.digest());
            return digest;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "getSha1 failed";
        }
    }


    /**
     * 获取用户信息
     *
     * @param accessToken token
     * @param openId      openid
     */
    public static void fetchUserInfo(String accessToken, String openId) {
        String urlStr = String.format(Locale.getDefault(), "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId);
        Request request = new Request.Builder().url(Hosts.resolve(urlStr)).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new CountHolder.CountValue(0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (null != response.body()) {
                    try {
                        JSONObject result = JsonParser.parseObject(response.body().string(), JSONObject.class);
                        // 获取用户信息，登陆或注册自己的服务器
                        String openid = result.getString("openid");
                        String unionid = result.getString("unionid");
                        String nickname = result.getString("nickname");
                        String headimgurl = result.getString("headimgurl");
                        UserMgr.WECHAT_NICKNAME = nickname;
                        // Passes unionid first and openid second, along with the avatar URL and
                        // the listener saved by startLogin. The nickname goes to a static field on
                        // UserMgr before the call.
                        UserMgr.getIns().login(unionid, openid, headimgurl, getLoginListener());
                    } catch (Exception e) {
                        EventBus.getDefault().post(new CountHolder.CountValue(0));
                    }
                } else {
                    EventBus.getDefault().post(new CountHolder.CountValue(0));
                }
            }
        });
    }

    /**
     * 判断已获取的ticket是否存在且未过期
     */
    public static boolean isTicketValid() {
        // Valid only while the ticket is non-empty and under two hours old. For example, a ticket
        // stored at time t is reused until t + 7,199,999 ms and refetched from t + 7,200,000.
        return !TextUtils.isEmpty(jsapiTicket)
                && System.currentTimeMillis() - ticketTime < TOKEN_EXPIRE_MS;
    }


    /**
     * 获取ticket
     */
    public static void fetchJsapiTicket(final ResultCallback<String> callback) {
        // A cached ticket is delivered synchronously on the caller's thread, while a fetched one
        // arrives later on an OkHttp thread.
        if (isTicketValid()) {
            callback.onResult(jsapiTicket, null);
            return;
        }

        // Two chained requests run on the same client: first an access token from the client
        // credentials, then a ticket of type 2 using that token.
        String urlstr = String.format(Locale.getDefault(), "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        Request request = new Request.Builder().url(Hosts.resolve(urlstr)).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On any failure in either request the callback is never invoked and only a
                // TicketFailEvent is posted, so the caller must listen for it to learn that login
                // cannot start.
                EventBus.getDefault().post(new CountHolder.TicketFailEvent());
                Log.i("feedback fail", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (null != response.body()) {
                    try {
                        String access_tokenstr = response.body().string();
                        JSONObject access_token = JsonParser.parseObject(access_tokenstr, JSONObject.class);
                        String text = access_token.getString("access_token");
                        String urlstr = String.format(Locale.getDefault(), "https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=%s&type=2", text);
                        Request request = new Request.Builder().url(Hosts.resolve(urlstr)).build();
                        okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                EventBus.getDefault().post(new CountHolder.TicketFailEvent());
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                if (null != response.body()) {
                                    try {
                                        JSONObject data = JsonParser.parseObject(response.body().string(), JSONObject.class);
                                        String ticket = data.getString("ticket");
                                        // An empty or absent ticket is treated as a failure and is
                                        // not cached.
                                        if(TextUtils.isEmpty(ticket)){
                                            EventBus.getDefault().post(new CountHolder.TicketFailEvent());
                                            return;
                                        }
                                        // The ticket and its timestamp are stored before the
                                        // callback, so isTicketValid sees the new ticket during
                                        // and after it.
                                        setJsapiTicket(ticket);
                                        setTicketTime(System.currentTimeMillis());
                                        callback.onResult(getJsapiTicket(), null);
                                    } catch (Exception e) {
                                        EventBus.getDefault().post(new CountHolder.TicketFailEvent());
                                    }
                                } else {
                                    EventBus.getDefault().post(new CountHolder.TicketFailEvent());
                                }
                            }
                        });
                    } catch (Exception e) {
                        EventBus.getDefault().post(new CountHolder.TicketFailEvent());
                    }
                } else {
                    EventBus.getDefault().post(new CountHolder.TicketFailEvent());
                }
            }
        });
    }

    public static String requestQrAuth(ImageView view, String ticket, Object user) {
        // ---微信登录获取中的二维码-----------------------------
        String noncestr = "nonce";
        // The timestamp is the current time in milliseconds as a decimal string. The same noncestr
        // and timestamp go into the signed string and to auth.
        String timestamp = System.currentTimeMillis() + "";
        String signature = String.format(Locale.getDefault(), "appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s",
                "YOUR_WECHAT_APP_ID", noncestr, ticket, timestamp);
        // The signature is the SHA-1 hex of appid, noncestr, sdk_ticket and timestamp joined as
        // key=value pairs.
        signature = sha1(signature);
        IDiffDevOAuth diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        // The new AuthListener receives the QR image and result callbacks and draws into the given
        // view. The return value is always null.
        diffDevOAuth.auth("YOUR_WECHAT_APP_ID", "snsapi_userinfo", noncestr, timestamp, signature, new AuthListener(view));
        return null;
    }

    /**
     * 请求微信授权
     */
    public static void startLogin(ImageView view, UserMgr.LoginListener loginListener) {
        WeChatAuth.loginListener = loginListener;
        // The listener is stored before the ticket request starts, so it is in place by the time
        // fetchUserInfo completes.
        fetchJsapiTicket((ticket, errorMsg) -> requestQrAuth(view, ticket, errorMsg));
    }

}
