/*
 * Places paid orders and confirms that VIP status took effect. createOrder asks the server for an
 * order, then takes one of two paths: it hands the returned fields to the WeChat SDK, or, when
 * WeChat is absent, it shows a payment code and polls checkPayStatus through the main-thread
 * handler using the stored dtid. A confirmed payment or a grantVip call leads to VIP queries.
 * These copy the new VIP flag and expiry into the current user and post a sticky VipChangedEvent.
 * The handler, dtid and wxApi are static state shared by all these paths.
 */
package app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import androidx.annotation.NonNull;

import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.Order;
import com.melnodex.games.aiword.ui.model.Status;
import com.melnodex.games.aiword.ui.model.Vip;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.model.ModelHolder;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.ui2.PayCodeDialog;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayManager {

    /**
     * Together these set the payment-code schedule in createOrder: the first check comes after
     * pollIntervalSec seconds, and there are pollCount minus pollIntervalSec checks in all.
     */
    public static int pollIntervalSec = 3;
    public static int pollCount = 15;
    public static IWXAPI wxApi;
    public static String dtid;
    /**
     * Counts down on the main thread. Each message whose what is above zero runs one status check
     * and reposts itself one second later with what reduced by one, so what is the number of
     * checks left. With the defaults, createOrder posts 12 after 3 s, which gives checks at 3, 4,
     * ... 14 s; the message with what 0 at 15 s ends the chain.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                checkPayStatus();
                getHandler().sendEmptyMessageDelayed(msg.what - 1, 1000);
            }
        }
    };

    public static Handler getHandler() {
        return handler;
    }

    public static int getPollCount() {
        return pollCount;
    }

    public static int getPollIntervalSec() {
        return pollIntervalSec;
    }

    public static void payOrder(Order order) {
        launchWeChatPay(order);
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Does nothing until setDtid has stored an order id. A code of 1 counts as paid and is
     * followed by a single VIP query. Network failures and parse errors are ignored, which leaves
     * any remaining countdown checks to try again.
     */
    public static void checkPayStatus() {
        if (TextUtils.isEmpty(dtid)) {
            return;
        }
        Map<String, Object> map = NetworkClient.buildCommonParams();
        map.put("dtid", dtid);
        NetworkClient.getRetrofitBackup().create(ApiService.class).checkPayment(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Status status = JsonParser.parseObject(res, Status.class);
                    Log.i("text", res + "  " + status.code);
                    if (status.code == 1) {
                        Log.i("text 22", res);
                        // Clears every pending message on the handler, so no further countdown
                        // checks run after a confirmed payment.
                        getHandler().removeCallbacksAndMessages(null);
                        Map<String, Object> map = NetworkClient.buildCommonParams();
                        NetworkClient.getRetrofit().create(ApiService.class).queryVip(map).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }

                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.body() != null) {
                                    try {
                                        String res = response.body().string();
                                        Log.i("text", res);
                                        Vip vip = JsonParser.parseObject(res, Vip.class);
                                        // The user is changed and the event posted only when the
                                        // server reports VIP with an expiry different from the
                                        // local one, so repeated confirmations post no duplicate
                                        // events.
                                        if (vip.status.code == 0 && vip.isVip) {
                                            if (!vip.viptime.equals(UserMgr.getIns().getUser().viptime)) {
                                                UserMgr.getIns().getUser().isVip = vip.isVip;
                                                UserMgr.getIns().getUser().viptime = vip.viptime;
                                                EventBus.getDefault().postSticky(new ModelHolder.VipChangedEvent());
                                            }
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    public static String setDtid(String dtid) {
        PayManager.dtid = dtid;
        return dtid;
    }

    /**
     * Retries a VIP query up to remaining times, and each attempt waits longer first: 500 + (5 -
     * remaining) * 200 ms. grantVip's start of 5 therefore waits 500, 700, 900, 1100 and 1300 ms.
     * Polling stops early once the server reports VIP with a new expiry. A failure, empty body,
     * non-zero code or unchanged expiry retries with one attempt fewer, and nothing is reported
     * when attempts run out.
     */
    public static void pollPayResult(int remaining) {
        if (remaining <= 0) {
            return;
        }
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                long timeMs = 500 + (5 - remaining) * 200;
                try {
                    // Sleeping inside the executor task keeps the delay off the caller's thread;
                    // retries are issued from Retrofit callbacks.
                    Thread.sleep(timeMs);
                } catch (InterruptedException e) {

                }
                Map<String, Object> map = NetworkClient.buildCommonParams();
                NetworkClient.getRetrofit().create(ApiService.class).queryVip(map).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        pollPayResult(remaining - 1);
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.body() != null) {
                            try {
                                String res = response.body().string();
                                Log.i("checkPayResult vip", res);
                                Vip vip = JsonParser.parseObject(res, Vip.class);
                                if (vip.status.code == 0) {
                                    if (vip.isVip && !vip.viptime.equals(UserMgr.getIns().getUser().viptime)) {
                                        UserMgr.getIns().getUser().isVip = vip.isVip;
                                        UserMgr.getIns().getUser().viptime = vip.viptime;
                                        EventBus.getDefault().postSticky(new ModelHolder.VipChangedEvent());
                                    } else {
                                        pollPayResult(remaining - 1);
                                    }
                                } else {
                                    pollPayResult(remaining - 1);
                                }
                            } catch (Exception ex) {
                                pollPayResult(remaining - 1);
                            }
                        } else {
                            pollPayResult(remaining - 1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only a true argument does anything. It starts up to five VIP polls and at once posts a
     * non-sticky PaySuccessEvent, before any poll has confirmed VIP.
     */
    public static void grantVip(boolean grant) {
        if (grant) {
            pollPayResult(5);
            EventBus.getDefault().post(new ModelHolder.PaySuccessEvent());
        }
    }


    /**
     * Pay type 1, the WeChat SDK path, is chosen when WeChat is installed; otherwise type 2, the
     * payment-code path, is used. The product tag joins a fixed prefix with the app's channel.
     */
    public static void createOrder(String gid, Activity activity) {
        int payType = SystemUtils.isWeChatInstalled() ? 1 : 2;
        Map<String, Object> map = NetworkClient.buildCommonParams();
        map.put("gid", gid);
        map.put("paytype", payType);
        map.put("prod", "dd_ch_ai_" + App.UMENG_CHANNEL);
        final int type = payType;
        NetworkClient.getRetrofitBackup().create(ApiService.class).buyItem(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showShortToast("下单失败请重试。");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Log.i("text", res);
                        ApiResult apiResult = JsonParser.parseObject(res, ApiResult.class);
                        if (type == 2) {
                            // 扫码支付：显示支付码并轮询支付结果
                            setDtid(apiResult.dtid);
                            // Cancels any countdown left from an earlier order before the new one
                            // starts.
                            getHandler().removeCallbacksAndMessages(null);
                            PayCodeDialog.show(activity, apiResult.code_url, new PayCodeDialog.ConfirmListener() {
                                @Override
                                public void onCancel() {
                                    // Closing the dialog either way makes one last status check
                                    // and then stops the countdown.
                                    checkPayStatus();
                                    getHandler().removeCallbacksAndMessages(null);
                                }

                                @Override
                                public void onConfirm() {
                                    checkPayStatus();
                                    getHandler().removeCallbacksAndMessages(null);
                                }
                            });
                            // Starts the countdown described at the handler: what = 15 - 3 = 12,
                            // first delivered after 3 * 1000 ms.
                            getHandler().sendEmptyMessageDelayed(getPollCount() - getPollIntervalSec(), getPollIntervalSec() * 1000);
                        } else {
                            // is weixin SDK pay
                            Order order = JsonParser.parseObject(res, Order.class);
                            // The same response body is parsed again as an Order. Status code 0
                            // launches the WeChat payment; any other code is shown in the toast.
                            if (order.status.code == 0) {
                                PayManager.payOrder(order);
                            } else {
                                ToastUtil.showShortToast("下单失败请重试。错误码：" + order.status.code);
                            }
                        }
                    } catch (Exception ex) {
                        ToastUtil.showShortToast("下单失败请重试。");
                    }
                } else {
                    ToastUtil.showShortToast("下单失败请重试。");
                }
            }
        });
    }


    /**
     * Creates and registers the WeChat API object on every call and stores it in wxApi. It then
     * builds a PayReq from the order's partner id, prepay id, nonce, timestamp and signature, with
     * the fixed package value "Sign=WXPay", and sends it from a new thread through getWxApi.
     */
    public static void launchWeChatPay(final Order order) {
        final String APP_ID = "YOUR_WECHAT_APP_ID";
        // 将该app注册到微信
        wxApi = WXAPIFactory.createWXAPI(App.getInstance(), null);
        wxApi.registerApp(APP_ID);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = APP_ID;
                request.partnerId = order.partnerid;
                request.prepayId = order.prepay_id;
                request.packageValue = "Sign=WXPay";
                request.nonceStr = order.noncestr;
                request.timeStamp = order.timestamp;
                request.sign = order.sign;
                getWxApi().sendReq(request);
            }
        };
        // 在子线程中发起支付请求
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
