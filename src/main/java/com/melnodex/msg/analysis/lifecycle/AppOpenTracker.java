/*
 * Reports app-open and ad statistic events as Message objects through MessageDispatcher, and
 * decides whether the current open is the first of the calendar day. The last open time lives in
 * Prefs under APP_OPEN_KEY; computeFirstOpenToday reads it and isSameDay compares it with the
 * clock. isFirstOpenToday caches its answer in the static resultCached and cachedFirstOpen flags,
 * so the Prefs check runs once until resetCache clears the flag. sendAppOpenIfFirstToday uses that
 * cache, records the new time and sets the cached answer to false, so later calls in the same
 * session send nothing.
 */
package com.melnodex.msg.analysis.lifecycle;

import dispatch.MessageDispatcher;

import com.alibaba.fastjson.JSON;
import com.melnodex.msg.analysis.message.Message;

import app.util.IdValidator;
import app.util.Prefs;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AppOpenTracker {

    /**
     * Set once isFirstOpenToday has computed an answer; only resetCache clears it.
     */
    public static boolean resultCached = false;
    /**
     * The cached answer, meaningful only while resultCached is true.
     */
    public static boolean cachedFirstOpen = false;

    public static final String APP_OPEN_KEY = "SP_APP_OPEN";

    /**
     * 发送广告统计消息
     */
    public static void reportAdStatistic(int adType, String posId, String appPos, String actionType) {
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("name", "statistic");
        jsonMap.put("", adType);
        jsonMap.put("posid", posId);
        jsonMap.put("apppos", appPos);
        jsonMap.put("action", actionType);
        // The map is serialized to a JSON string and becomes the message info, typed as an ad
        // statistic event.
        Message message = new Message(Message.EVENT_TYPE_AD_STATIC, JSON.toJSONString(jsonMap));
        MessageDispatcher.getInstance().dispatch(message, false);
    }

    /**
     * 发送open请求
     */
    public static void sendAppOpen() {
        // Sends nothing unless IdValidator.isValid passes.
        if (!IdValidator.isValid())
            return;
        // Storing the time before dispatch makes a later computeFirstOpenToday on the same day
        // return false; this method leaves the cached flags as they are.
        Prefs.saveLong(APP_OPEN_KEY, System.currentTimeMillis());
        LcMsg.LcMsgBuilder lcMsgBuilder = new LcMsg.LcMsgBuilder();
        Message message = lcMsgBuilder.setName("appopen")
                .setLcType(0).build();
        MessageDispatcher.getInstance().dispatch(message, true);
    }

    /**
     * 发送open请求(如果是当天的第一次open)
     */
    public static void sendAppOpenIfFirstToday() {
        // Goes through the cache, so after the first send in a session this returns early until
        // resetCache runs.
        if (!isFirstOpenToday())
            return;
        Prefs.saveLong(APP_OPEN_KEY, System.currentTimeMillis());
        // resultCached stays set, so later isFirstOpenToday calls return false without reading
        // Prefs.
        cachedFirstOpen = false;
        LcMsg.LcMsgBuilder lcMsgBuilder = new LcMsg.LcMsgBuilder();
        Message message = lcMsgBuilder.setName("appopen")
                .setLcType(0).build();
        MessageDispatcher.getInstance().dispatch(message, true);
    }

    /**
     * 是否当天第一次打开
     */
    public static boolean isFirstOpenToday() {
        // An invalid ID returns false before the cache is read or filled.
        if(!IdValidator.isValid())
            return false;
        if (resultCached)
            return cachedFirstOpen;
        boolean ret = computeFirstOpenToday();
        cachedFirstOpen = ret;
        resultCached = true;
        return ret;
    }

    public static boolean computeFirstOpenToday() {
        long lastOpenTime = Prefs.getLongValue(APP_OPEN_KEY, 0L);
        // No stored time (the default 0) or a non-positive one counts as a first open.
        if (lastOpenTime <= 0)
            return true;
        return !isSameDay(lastOpenTime);
    }

    /**
     * Compares the given millisecond time with now in the default time zone.
     */
    public static boolean isSameDay(long lastOpenTime) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));

        //上次打开时间
        Calendar lastOpenCal = Calendar.getInstance();
        lastOpenCal.setTime(new Date(lastOpenTime));

        // Year and day of year must both match; e.g. 23:59 on Dec 31 against 00:01 on Jan 1
        // differs in year, so it is not the same day.
        boolean ret = lastOpenCal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && (lastOpenCal.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR)) == 0;
        return ret;
    }

    /**
     * Only clears resultCached; the next isFirstOpenToday recomputes and overwrites
     * cachedFirstOpen.
     */
    public static void resetCache() {
        resultCached = false;
    }
}
