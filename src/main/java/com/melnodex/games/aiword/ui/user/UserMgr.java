/*
 * Keeps the one signed-in User in memory, stores it in Prefs as JSON under a single key, and syncs
 * it with the server through Retrofit calls built from NetworkClient's common parameters. At
 * startup, init reloads the saved user and quietly runs login again to refresh it. The WeChat path
 * reads ids from the Umeng platform info and sends the same login request. The server-backed
 * update methods change the cached user only when the response status code is 0; most of them then
 * save and post an EventBus event so screens can refresh. Responses arrive on Retrofit callbacks,
 * so the user field is read and replaced asynchronously, and most methods dereference it without a
 * null check.
 */
package com.melnodex.games.aiword.ui.user;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import app.hanzi.HanziRepository;

import com.alibaba.fastjson.JSON;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.model.ModelHolder;

import app.net2.ApiService;
import app.net2.AesCipher;
import app.net2.NetworkClient;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.FormatUtils;
import app.util.JsonParser;
import app.util.Prefs;

/**
 * Singleton created eagerly when the class loads and reached through getIns; all of its state
 * lives in the user field plus the static nickname.
 */
public class UserMgr {
    /**
     * Set from the "name" entry of the WeChat platform info during social login. Being static, it
     * outlives any one login, and this class never copies it into the User.
     */
    public static String WECHAT_NICKNAME = null;
    /**
     * Prefs key for the JSON of the current user: save writes it, while logoutUser, unregUser and
     * a disabled-account login remove it.
     */
    private static final String CUR_USER_KEY = "cur_user_key";
    private static UserMgr mMgr = new UserMgr();
    /**
     * Null until init finds a saved copy or a login succeeds, and again after logout, unregister
     * or a code -1 silent login; each successful login replaces it wholesale.
     */
    private User user;

    public static UserMgr getIns() {
        return mMgr;
    }

    /**
     * Restores the cached user so getUser works at once, then logs in again with the stored ids
     * and no listener. Because the listener is null, a code -1 answer clears the account and posts
     * a sticky AccountDisabledEvent instead of reporting to a screen. If nothing is saved, user
     * stays null and no request is sent.
     */
    public void init() {
        String jsonUser = Prefs.getString(CUR_USER_KEY);
        if (!TextUtils.isEmpty(jsonUser)) {
            user = JsonParser.parseObject(jsonUser, User.class);
            login(user.unionId, user.uid, user.headpic, null);
        }
    }

    /**
     * The three listed values, a literal character, "1" and "m", map to 0; everything else maps to
     * 1, including null, since equals called on a constant does not throw for a null argument.
     */
    private int parseGender(String gender) {
        if ("\u7537".equals(gender) || "1".equals(gender) || "m".equals(gender)) {
            return 0;
        }
        return 1;
    }

    /**
     * Serializes the whole user with fastjson; a null user is stored as an empty string, which
     * init treats the same as no saved user.
     */
    private void save() {
        Prefs.saveString(CUR_USER_KEY, user == null ? "" : JSON.toJSONString(user));
    }

    /**
     * Posts the logout event but keeps user and Prefs as they are; logoutUser clears both before
     * posting the same event.
     */
    public void destroyUser() {
        EventBus.getDefault().post(new ModelHolder.UserLogoutEvent());
    }

    /**
     * 更新用户信息
     */
    public void updateUserinfo(final String headpic,
                               final String name,
                               final int sex,
                               final String birth,
                               final OnActionListener listener) {
        // headpic is added only when non-empty, so an empty picture is never sent; the local copy
        // follows the same rule after success.
        Map<String, Object> params = NetworkClient.buildCommonParams();
        if (!TextUtils.isEmpty(headpic)) {
            params.put("headpic", headpic);
        }
        // Dereferences user, so callers must have a signed-in user before calling.
        params.put("uid", user.uid);
        params.put("name", name);
        params.put("sex", sex);
        params.put("birth", birth);
        Log.i("updateUserinfo", JSON.toJSONString(params));
        NetworkClient.getRetrofit().create(ApiService.class).updateData(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.body() != null) {
                            try {
                                // The body is parsed as plain JSON here, whereas login decrypts
                                // its body first. A null status or usrinfo throws inside the try
                                // and is reported as a failure.
                                ApiResult result = JsonParser.parseObject(response.body().string(), ApiResult.class);
                                // Local fields change only after the server accepts. age is copied
                                // from the server's usrinfo rather than worked out from birth, and
                                // save persists everything before the listener hears of success.
                                if (result.status.code == 0) {
                                    if (!TextUtils.isEmpty(headpic)) {
                                        user.headpic = headpic;
                                    }
                                    user.name = name;
                                    user.sex = sex;
                                    user.birth = birth;
                                    user.age = result.usrinfo.age;
                                    save();
                                    if (listener != null) listener.onActionSuccess(result);
                                } else {
                                    if (listener != null) listener.onActionFailed();
                                }
                            } catch (Exception e) {
                                if (listener != null) listener.onActionFailed();
                            }
                        } else {
                            if (listener != null) listener.onActionFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (listener != null) listener.onActionFailed();
                    }
                });
    }

    /**
     * 更新阅读数量
     */
    public void updateReadCount(final int inc) {
        // Sends a delta under "read". On success the same amount is added locally: a cached read
        // of 10 with inc 3 becomes 13. Network and parse failures are swallowed, so the local
        // count stays where it was.
        Log.i("updateReadCount", inc + "");
        ApiService baseService = NetworkClient.getRetrofit().create(ApiService.class);
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("read", inc);
        // login and finalLogin refer to the same Call, which is enqueued once.
        retrofit2.Call<ResponseBody> login = baseService.updateData(params);
        retrofit2.Call<ResponseBody> finalLogin = login;
        finalLogin.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        ApiResult result = JsonParser.parseObject(response.body().string(), ApiResult.class);
                        if (result.status.code == 0) {
                            // Applied only on status 0; the change is saved before
                            // ReadCountChangedEvent is posted, so listeners reading Prefs see the
                            // new value.
                            user.read += inc;
                            save();
                            Log.i("updateReadCount", result.status.code + "");
                            EventBus.getDefault().post(new ModelHolder.ReadCountChangedEvent());
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * 更新使用时间
     */
    public void updateUseTime(final long seconds) {
        // seconds is a delta, not a total: a cached time of 600 with seconds 45 becomes 645 after
        // the server accepts it.
        Log.i("updateUseTime", "updateUseTime " + seconds);
        ApiService baseService = NetworkClient.getRetrofit().create(ApiService.class);
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("time", seconds);
        retrofit2.Call<ResponseBody> login = baseService.updateData(params);
        retrofit2.Call<ResponseBody> finalLogin = login;
        finalLogin.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        ApiResult result = JsonParser.parseObject(response.body().string(), ApiResult.class);
                        Log.i("updateUseTime", result.status.code + "");
                        if (result.status.code == 0) {
                            user.time += seconds;
                            save();
                            // Posted after save so handlers of UseTimeChangedEvent read the
                            // updated time.
                            EventBus.getDefault().post(new ModelHolder.UseTimeChangedEvent());
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                Log.i("updateUseTime onFailure", t.getMessage() + "");
            }
        });
    }

    /**
     * 更新免费计数
     */
    public void updateFreeCount() {
        // Asks the server to add one free use under "incfree". The local free value is not
        // incremented; it is copied from the server's usrinfo, and only when that value is
        // present.
        ApiService baseService = NetworkClient.getRetrofit().create(ApiService.class);
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("incfree", 1);
        retrofit2.Call<ResponseBody> call = baseService.updateData(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        ApiResult result = JsonParser.parseObject(response.body().string(), ApiResult.class);
                        if (result.status.code == 0) {
                            if (result.usrinfo.free != null) {
                                user.free = result.usrinfo.free;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * 更新用户已经认识的字
     */
    public void updateWord(List<Integer> knownHanzi, boolean isTest, OnActionListener listener) {
        // Sends the known character ids under "know"; istest=1 is added only for a test
        // submission, so normal updates leave the flag out.
        ApiService baseService = NetworkClient.getRetrofit().create(ApiService.class);
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("know", knownHanzi);
        if (isTest) {
            params.put("istest", 1);
        }
        retrofit2.Call<ResponseBody> call = baseService.updateData(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        ApiResult result = JsonParser.parseObject(response.body().string(), ApiResult.class);
                        if (result.status.code == 0) {
                            // On success the ids are merged into the user and HanziRepository's
                            // review index is reset. The test flag is set, and rank is taken from
                            // the server before save. The listener is called before
                            // KnownWordsChangedEvent is posted.
                            user.addKnownHanzi(knownHanzi);
                            HanziRepository.resetReviewIndex();
                            if (isTest) {
                                user.istest = 1;
                            }
                            user.rank = result.usrinfo.rank;
                            save();
                            if (listener != null) listener.onActionSuccess(result);
                            EventBus.getDefault().post(new ModelHolder.KnownWordsChangedEvent());
                        } else {
                            if (listener != null) listener.onActionFailed();
                        }
                    } catch (Exception ignored) {
                        if (listener != null) listener.onActionFailed();
                    }
                } else {
                    if (listener != null) listener.onActionFailed();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                if (listener != null) listener.onActionFailed();
            }
        });
    }

    /**
     * 注销用户
     */
    public void logoutUser() {
        // Local only, with no server call. Memory is cleared first, then Prefs, so handlers of
        // UserLogoutEvent see getUser return null.
        user = null;
        Prefs.removeKey(CUR_USER_KEY);
        EventBus.getDefault().post(new ModelHolder.UserLogoutEvent());
    }

    /**
     * 注销账号
     */
    public void unregUser() {
        // The request carries the common params built now, before the local user is cleared
        // further down.
        ApiService baseService = NetworkClient.getRetrofit().create(ApiService.class);
        Call<ResponseBody> call = baseService.unregisterUser(NetworkClient.buildCommonParams());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i("unregUser", response.code() + "  " + response.message());
                if (response.body() != null) {
                    try {
                        String text = response.body().string();
                        Log.i("unregUser", text);
                        ApiResult result = JsonParser.parseObject(text, ApiResult.class);
                        int code = result.status.code;
                    } catch (Exception ignore) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
        // Runs right after enqueue, before any response arrives, so the local account is removed
        // and UserUnregisteredEvent is posted whatever the server answers.
        user = null;
        Prefs.removeKey(CUR_USER_KEY);
        EventBus.getDefault().post(new ModelHolder.UserUnregisteredEvent());
    }

    /**
     * 点赞
     */
    public void addDianzanCount() {
        // Local-only increment with no server call; it is saved, then announced through
        // LikeCountChangedEvent.
        user.like++;
        save();
        EventBus.getDefault().post(new ModelHolder.LikeCountChangedEvent());
    }

    /**
     * 获取等级信息
     */
    public void loadLevel(final OnActionListener listener) {
        ApiService baseService = NetworkClient.getRetrofit().create(ApiService.class);
        baseService.queryLevel(NetworkClient.buildCommonParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String text = response.body().string();
                        Log.i("loadLevel", text);
                        ApiResult result = JsonParser.parseObject(text, ApiResult.class);
                        if (result.status.code == 0) {
                            // level and date always follow the server. A rise over the cached
                            // level also posts LevelUpEvent and saves: cached 2 with server 3
                            // posts the event, while server 2 or 1 only updates memory.
                            if (result.level > user.level) {
                                user.level = result.level;
                                user.date = result.date;
                                EventBus.getDefault().post(new ModelHolder.LevelUpEvent());
                                save();
                            } else {
                                user.level = result.level;
                                user.date = result.date;
                            }
                            // Called after the level fields are applied, so the listener and
                            // getUser agree on the level.
                            if (listener != null) listener.onActionSuccess(result);
                        } else {
                            if (listener != null) listener.onActionFailed();
                        }
                        Log.i("level text ", text);
                    } catch (Exception e) {
                        if (listener != null) listener.onActionFailed();
                        e.printStackTrace();
                    }
                } else {
                    if (listener != null) listener.onActionFailed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("level onFailure", t.getMessage() + "");
                if (listener != null) listener.onActionFailed();
            }
        });
    }

    /**
     * 记录本数量+1
     */
    public void addOneRecordBook() {
        // Local only. Besides the count event, it posts LevelScoreChangedEvent, which
        // removeOneRecordBook does not post.
        user.count++;
        save();
        EventBus.getDefault().post(new ModelHolder.RecordBookCountChangedEvent());
        EventBus.getDefault().post(new ModelHolder.LevelScoreChangedEvent());
    }

    /**
     * 记录本数量-1
     */
    public void removeOneRecordBook() {
        // Decrements first, then clamps: a count of 0 becomes -1 and is reset to 0, so the stored
        // count never goes below zero.
        if (--user.count < 0) {
            user.count = 0;
        }
        save();
        EventBus.getDefault().post(new ModelHolder.RecordBookCountChangedEvent());
    }

    // 登录接口
    public void login(final String unionId,
                      final String uid,
                      final String headpic,
                      final LoginListener listener) {
        // Fires synchronously before the request is built, so a screen can show progress even when
        // the request fails at once.
        if (listener != null) listener.onStartLogin();
        ApiService baseService = NetworkClient.getRetrofit().create(ApiService.class);
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("unionId", unionId);
        params.put("uid", uid);
        params.put("headpic", headpic);
        Log.i("register", JSON.toJSONString(params));
        Call<ResponseBody> login = baseService.registerUser(params);
        login.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String text = response.body().string();
                        // Login responses go through AesCipher.decryptSafely before logging and
                        // parsing; the other endpoints in this class parse the body directly.
                        Log.i("registerUser", AesCipher.decryptSafely(text));
                        ApiResult result = JsonParser.parseObject(AesCipher.decryptSafely(text), ApiResult.class);
                        int code = result.status.code;
                        if (code == 0) {
                            // Compares against the previous user before it is replaced. The event
                            // is sticky, so a screen that registers later still receives it. On a
                            // first login there is no previous user, so no event is posted.
                            if (user != null && result.usrinfo.level > user.level) {
                                EventBus.getDefault().postSticky(new ModelHolder.LevelUpEvent());
                            }
                            // The server's usrinfo becomes the user. unionId is kept from the
                            // request, headpic falls back to the one sent when the server returns
                            // none, and baseUrl and discount are copied from the top level of the
                            // result.
                            user = result.usrinfo;
                            user.unionId = unionId;
                            if (TextUtils.isEmpty(user.headpic)) {
                                user.headpic = headpic;
                            }
                            user.baseUrl = result.baseUrl;
                            user.discount = result.discount;
                            save();
                            if (listener != null) listener.onLoginSuccess(user);
                        } else if (code == -1) {
                            if (listener != null) {
                                listener.onLoginFailed(code);
                            } else {
                                user = null;
                                Prefs.removeKey(CUR_USER_KEY);
                                EventBus.getDefault().postSticky(new ModelHolder.AccountDisabledEvent());
                            }
                        } else {
                            // 登录失败
                            if (listener != null) listener.onLoginFailed(code);
                        }
                    } catch (Exception ignore) {
                        // -10000 is the value this class passes for every local failure: parse
                        // error, empty body and network failure here, and cancel or error in the
                        // WeChat flow.
                        if (listener != null) listener.onLoginFailed(-10000);
                    }
                } else {
                    if (listener != null) listener.onLoginFailed(-10000);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable throwable) {
                if (listener != null) listener.onLoginFailed(-10000);
            }
        });
    }

    //微信授权登录
    public void login(Activity activity, final LoginListener listener) {
        // Requests the WeChat profile through Umeng. onComplete takes openid as uid, unionid, and
        // iconurl as headpic, and stores name in WECHAT_NICKNAME. It then hands off to the server
        // login with the same listener.
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
                // A null map ends the flow here without any listener call.
                if (data == null) {
                    return;
                }
                // Empty defaults mean a missing key still reaches login as an empty string rather
                // than null.
                String unionId = "";
                String uid = "";
                String headpic = "";
                for (String key : data.keySet()) {
                    // Null or empty keys are skipped before the equals checks that follow.
                    if (FormatUtils.isNullOrEmpty(key)) continue;
                    if (key.equals("gender")) {
                        parseGender(data.get(key));
                    } else if (key.equals("name")) {
                        WECHAT_NICKNAME = data.get(key);
                    } else if (key.equals("iconurl")) {
                        headpic = data.get(key);
                    } else if (key.equals("openid")) {
                        uid = data.get(key);
                    } else if (key.equals("unionid")) {
                        unionId = data.get(key);
                    }
                }
                login(unionId, uid, headpic, listener);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // The listener is told, so the screen shows the failure and can start again.
                if (listener != null) listener.onLoginFailed(-10000);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                // Cancel reports the same -10000 as an error, so a listener cannot tell the two
                // apart by the code alone.
                if (listener != null) listener.onLoginFailed(-10000);

            }
        });
    }

    /**
     * Null until init restores a saved user or a login succeeds, and again after logout or
     * unregister.
     */
    public User getUser() {
        return user;
    }

    /**
     * Reports the outcome of updateUserinfo, updateWord and loadLevel; every caller here checks
     * for a null listener, so passing null is allowed.
     */
    public interface OnActionListener {
        void onActionSuccess(ApiResult result);

        void onActionFailed();
    }

    /**
     * onStartLogin comes before the request. onLoginFailed receives the server status code, or
     * -10000 for local, network and platform failures.
     */
    public interface LoginListener {
        void onStartLogin();

        void onLoginSuccess(User user);

        void onLoginFailed(int code);
    }
}
