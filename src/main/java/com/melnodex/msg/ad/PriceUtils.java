/*
 * Accumulates ad display prices per key, keeps them in preferences as JSON, and reports them as
 * one arpu event in an analytics bulk request. A lazily created singleton reads the SDK
 * controller's switch and interval, restores and sends any saved totals, then starts a main-looper
 * timer that reports and restarts every interval. onForegroundChanged pauses that timer in the
 * background and resumes it with the remaining time. Reports go out only while the plan type is
 * SUC, which requestPlanId sets from the plan server's answer. A successful send subtracts the
 * reported amounts, so prices added during the request remain.
 */
package com.melnodex.msg.ad;

import app.provider.DeviceInfoProvider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.log.AppLogger;
import app.net.AnalyticsLogger;
import app.net.HttpCallbacks;
import app.net.RequestFactory;
import app.net.RequestParams;
import app.sdk.AppSdk;

import com.alibaba.fastjson.JSON;

import com.melnodex.msg.analysis.lifecycle.AppOpenTracker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.util.Prefs;

import app.http.ErrorResponse;

import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PriceUtils {
    public final static String TAG = "PriceUtils";
    public final static String SP_PLANID = "SP_PLANID";
    public final static String priceKey = "SP_AD_PRICE";

    public static PriceUtils instance;

    /**
     * The constructor writes preferences, may send a report and starts the timer, so these effects
     * happen on the first call only, for as long as instance stays set.
     */
    public static PriceUtils getInstance() {
        if (instance == null) {
            synchronized (PriceUtils.class) {
                if (instance == null) {
                    instance = new PriceUtils();
                }
            }
        }
        return instance;
    }


    public static Gson gson;
    public PlanType planType = PlanType.UNSPECIFIED;
    /**
     * Keys are ad names plus a level suffix and values are summed prices. The map is replaced by
     * the parsed JSON when saved totals exist.
     */
    public HashMap<String, Integer> prices = new HashMap<>();

    //累计毫秒数 上报时清零
    public long totalTime = 0;
    //本次开始时间，>0说明现在是前台状态
    public long startTime = 0;

    /**
     * The default is 10 minutes. The constructor replaces it with the controller's interval in
     * seconds, capped at 20 minutes.
     */
    public static long reportIntervalMs = 10 * 60 * 1000;

    /**
     * This gates saving prices and requesting a plan. It is static and stays false when no
     * controller exists.
     */
    public static boolean sdkEnabled = false;
    //外面的开关决定定时上报是否可用
    public boolean enabled = true;


    public PriceUtils() {
        DeviceInfoProvider controller = AppSdk.getController();
        if (controller != null) {
            sdkEnabled = controller.isPriceReportEnabled();
            int seconds = controller.getReportInterval();
            // Intervals under 60 seconds turn the timer off, and addPrice then schedules a delayed
            // report instead. Example: 90 seconds gives 90000 ms, while 3000 seconds is capped to
            // 1200000 ms.
            if (seconds < 60) {
                enabled = false;
            } else {
                enabled = true;
                reportIntervalMs = Math.min(20 * 60, seconds) * 1000;
            }
        }
        // The flag is stored on the first construction ever, so firstOpen is true only on that
        // run. It lengthens the plan retry delay.
        firstOpen = !Prefs.getBooleanValue(openedBeforeKey, false);
        if (firstOpen) {
            Prefs.saveBoolean(openedBeforeKey, true);
        }

        loadPlanType();

        // Saved totals are restored and sent at once, before the foreground start time is stamped.
        String spPrice = Prefs.getString(priceKey);
        if (!TextUtils.isEmpty(spPrice)) {
            prices = getGson().fromJson(spPrice, new TypeReference<HashMap<String, Integer>>() {
            }.getType());
            sendPriceReport();
        }
        startTime = System.currentTimeMillis();

        if (enabled) {
            // Message 1 is the report trigger. onForegroundChanged also checks for it to tell
            // whether the timer is running.
            timerHandler.sendEmptyMessageDelayed(1, reportIntervalMs);
        }
    }

    /**
     * Holds the planid, adsrc and actime values of a saved plan response.
     */
    public static class PlanInfo {
        public int planid;
        public int adsrc;
        public long actime;

        public PlanInfo() {
        }


        public long getActime() {
            return actime;
        }

        public int getAdsrc() {
            return adsrc;
        }

        public int getPlanid() {
            return planid;
        }

        public void setActime(long actime) {
            this.actime = actime;
        }

        public void setAdsrc(int adsrc) {
            this.adsrc = adsrc;
        }

        public void setPlanid(int planid) {
            this.planid = planid;
        }

        public PlanInfo(int planid, int adsrc, long actime) {
            this.planid = planid;
            this.adsrc = adsrc;
            this.actime = actime;

        }
    }

    /**
     * Returns null when nothing is stored, when the JSON is malformed, or when any of the three
     * values is missing or not positive.
     */
    public static PlanInfo getSavedPlan(){
        final String temp = Prefs.getString(SP_PLANID);
        if(!TextUtils.isEmpty(temp))
        {
            try {
                final JSONObject jsonObject = new JSONObject(temp);
                final int plan = jsonObject.optInt("planid",0);
                final int src = jsonObject.optInt("adsrc",0);
                final long acTime = jsonObject.optLong("actime",0);
                if(plan > 0 && src > 0 && acTime > 0){
                    return new PlanInfo(plan,src,acTime);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static enum PlanType {
        /**
         * These codes are the values written to preferences. parse maps any other number,
         * including the default 0, to UNSPECIFIED.
         */
        SUC(101), EMPTY(102), UNSPECIFIED(103);
        int value;

        PlanType(int value) {
            this.value = value;
        }

        public static PlanType parse(int planType) {
            PlanType type = UNSPECIFIED;
            switch (planType) {
                case 101:
                    type = SUC;
                    break;
                case 102:
                    type = EMPTY;
                    break;
            }
            return type;
        }
    }

    //定时上报关闭时，价格变动后延迟5秒上报的handler
    public final long timeoutMs = 5000;
    public Handler delayHandler = new Handler();
    private void reportPriceDelayed() {
        sendPriceReport();
    }


    /**
     * Bound to the main looper. Any message it receives reports and restarts the interval.
     */
    public Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            restartTiming();
        }
    };
    /**
     * Holds pending plan retries, which are dropped when the app goes to the background.
     */
    public Handler stopHandler = new Handler();


    //上报统计值并重新开始计时
    public final void restartTiming() {
        sendPriceReport();

        // totalTime is cleared because the foreground time it measured has just been reported, and
        // startTime opens a new foreground span.
        startTime = System.currentTimeMillis();
        totalTime = 0;

        if(enabled){
            timerHandler.sendEmptyMessageDelayed(1, reportIntervalMs);
        }
    }

    public Gson getGson() {
        if (gson == null) {
            synchronized (PriceUtils.class) {
                if (gson == null) {
                    // A single Gson with complex map key serialization is shared for reading and
                    // writing the price map.
                    gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                }
            }
        }
        return gson;
    }

    public void requestPlanId() {
        String spPlanid = null;

        if (!sdkEnabled) {
            return;
        }

        spPlanid = Prefs.getString(SP_PLANID);

        // Any stored plan response stops further requests. Only a code 200 answer is stored, so
        // the server is asked again until one arrives.
        if (!TextUtils.isEmpty(spPlanid))
            return;

        RequestParams requestParams = AnalyticsLogger.buildPlanRequest();

        RequestFactory.createRequest().execute(requestParams, null, false,
                new HttpCallbacks.EmptyResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject object) {
                        AppLogger.debug(TAG, "getPlanId result: " + object);
                        int code = object.optInt("code", 0);
                        int planid = object.optInt("planid", 0);
                        if (code == 200) {//请求成功，保存方案
                            Prefs.saveString(SP_PLANID, object.toString());
                            if (planid > 0) {//方案可用
                                PriceUtils.this.setPlanType(PlanType.SUC);
                                AppOpenTracker.resetCache();
                                if (!AppOpenTracker.isFirstOpenToday()) {
                                    AppOpenTracker.sendAppOpen();
                                }
                            } else {//方案不可用
                                PriceUtils.this.setPlanType(PlanType.EMPTY);
                            }
                        } else {
                            //查询失败，稍后重试
                            PriceUtils.this.setPlanType(PlanType.UNSPECIFIED);
                            // The retry waits 120 seconds on the first run ever and 60 seconds
                            // otherwise. requestPlanId returns early if a plan was saved in
                            // between.
                            stopHandler.postDelayed(this::retry,
                                    firstOpen ? 120 * 1000 : 60 * 1000);
                        }
                    }

                    private void retry() {
                        PriceUtils.this.requestPlanId();
                    }
                },
                PriceUtils::onPlanIdFailed
                , true, true);
    }

    /**
     * This only logs: a transport failure schedules no retry, unlike a non-200 answer.
     */
    public static void onPlanIdFailed(ErrorResponse error) {
        AppLogger.debug(TAG, "getPlanId fail:" + error.getMessage());
    }


    public final String openedBeforeKey = "SP_OPENED_BEFORE";
    public boolean firstOpen = true;


    public final void loadPlanType() {
        // This is the same key that setPlanType writes. A missing key reads as 0 and parses to
        // UNSPECIFIED.
        int storeType = Prefs.getIntValue("SP_PLANTYPE", 0);
        planType = PlanType.parse(storeType);
    }

    public final String planTypeKey = "SP_PLANTYPE";

    //保存方案状态
    public void setPlanType(PlanType newType) {
        // The type is persisted so that loadPlanType restores it on the next launch.
        Prefs.saveInt(planTypeKey, newType.value);
        planType = newType;
    }

    //扣除已上报的值，保留上报期间新增的统计
    public final void subtractPrices(HashMap<String, Object> data) {
        Iterator<Map.Entry<String, Object>> iterator = data.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            Object value = next.getValue();
            // The "name" entry is a String and is skipped, and keys no longer in prices are
            // ignored. Example: if 300 was sent and 350 is now stored, 50 remains.
            if (value instanceof Integer) {
                if (!prices.containsKey(next.getKey())) {
                    continue;
                }
                try {
                    Integer integer = prices.get(next.getKey());
                    prices.put(next.getKey(), integer - (Integer) value);
                } catch (Exception e) {
                }
            }
        }
        savePrices();
    }

    //累加展示广告的价格并保存
    public final void addPrice(String name, int value) {
        AppLogger.debug(TAG, "添加了展示广告的价格 key:" + name + " price:" + value);
        Integer v = prices.get(name);
        if (v == null) {
            prices.put(name, value);
        } else {
            prices.put(name, v + value);
        }

        savePrices();

        // With the timer off, each addition cancels the pending report and schedules a new one 5
        // seconds later, so a burst of additions sends one report after the last.
        if (!enabled) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler.postDelayed(this::reportPriceDelayed, timeoutMs);
        }
    }

    public final void savePrices() {
        String json = getGson().toJson(prices);
        AppLogger.debug(TAG, "现在的sp中的内容：" + json);
        // The in-memory map is still updated; only the stored copy is left unchanged for an EMPTY
        // plan or a disabled SDK.
        if (planType == PlanType.EMPTY) {//方案不可用，不保存数据
            return;
        }
        if (!sdkEnabled) {
            return;
        }
        Prefs.saveString(priceKey, json);
    }

    public final void sendPriceReport() {
        if (planType != PlanType.SUC) {//方案不可用，不上传数据
            return;
        }
        if (prices == null || prices.isEmpty()) {
            return;
        }

        //剔除小于等于0的值
        Iterator<Map.Entry<String, Integer>> iterator = prices.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> next = iterator.next();
            if (next.getValue() <= 0) {
                iterator.remove();
            }
        }
        if (prices.isEmpty()) {
            return;
        }

        // A snapshot is taken so that subtractPrices removes exactly the amounts sent, even if
        // prices grows while the request is in flight.
        HashMap m = new HashMap();
        m.put("name", "arpu");
        for (Map.Entry<String, Integer> price :
                prices.entrySet()) {
            m.put(price.getKey(), price.getValue());
        }
        com.melnodex.msg.analysis.message.Message msg = new com.melnodex.msg.analysis.message.Message(
                com.melnodex.msg.analysis.message.Message.EVENT_TYPE_AD_PRICE, JSON.toJSONString(m));
        List msgList = new ArrayList<>();
        msgList.add(msg);
        String msgListStr = JSON.toJSONString(msgList);
        AppLogger.debug(TAG, "测试发送的消息是:" + msgListStr);

        // The cached value is read without refreshing, so it is empty if no user agent was ever
        // stored.
        String userAgent = UserAgentCache.getInstance().getUserAgent(false);

        // These values are parsed from the saved plan, and a parse failure leaves zeros. Only plan
        // and actime appear, in the log line below.
        int plan = 0;
        long actime = 0;
        int adsrc = 0;
        try {
            String spPlanid = Prefs.getString(SP_PLANID);
            if (!TextUtils.isEmpty(spPlanid)) {
                JSONObject jsonObject = new JSONObject(spPlanid);
                plan = jsonObject.optInt("planid", 0);
                adsrc = jsonObject.optInt("adsrc", 0);
                actime = jsonObject.optLong("actime", 0);
            }
        } catch (Exception e) {
        }

        RequestParams requestParams = AnalyticsLogger.buildBulkRequest(msgListStr, userAgent);
        AppLogger.debug(TAG, "send bulk:" + msgList.size() + " planId:" + plan + " actime:" + actime);

        RequestFactory.createRequest().execute(requestParams, null, false,
                new HttpCallbacks.EmptyResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject object) {
                        AppLogger.debug(TAG, "广告统计 send suc");
                        subtractPrices(m);
                    }
                },
                new HttpCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ErrorResponse response) {
                        AppLogger.debug(TAG, "广告统计 send fail:" + response.getMessage());
                        // An error keeps the totals for the next report.
                    }
                }
                , true, true);
    }


    public void addPriceLevel0(String name, int value) {
        // The suffix keeps separate totals per level. For example, addPriceLevel1("x", 5) adds 5
        // to x_1.
        addPrice(name + "_0", value);
    }

    public void addPriceLevel1(String name, int value) {
        addPrice(name + "_1", value);
    }

    public void addPriceLevel2(String name, int value) {
        addPrice(name + "_2", value);
    }

    public void onForegroundChanged(boolean foreground) {
        if (!enabled) {
            return;
        }
        if (foreground) {
            // A pending message means the timer is already running, so a repeated foreground call
            // neither resets startTime nor schedules twice.
            if (timerHandler.hasMessages(1)) {
                return;
            }
            startTime = System.currentTimeMillis();

            // The remaining time is the interval minus the foreground time already counted.
            // Example: a 600000 ms interval with 240000 ms counted schedules the report in 360000
            // ms.
            long sendAfter = reportIntervalMs - totalTime;

            AppLogger.debug(TAG, "startTime:" + startTime + " totalTime:" + totalTime + " delay:" + sendAfter);
            timerHandler.sendEmptyMessageDelayed(1, sendAfter);
        } else {
            // startTime 0 marks the background state, so a repeated background call adds nothing.
            if (startTime > 0) {
                totalTime += System.currentTimeMillis() - startTime;
                startTime = 0;
            }
            AppLogger.debug(TAG, "startTime:" + startTime + " totalTime:" + totalTime);
            // Reports resume on the next foreground, but a dropped plan retry is not rescheduled
            // here.
            timerHandler.removeCallbacksAndMessages(null);
            stopHandler.removeCallbacksAndMessages(null);
        }
    }
}
