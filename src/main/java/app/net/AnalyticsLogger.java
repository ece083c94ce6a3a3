/*
 * Builds RequestParams for the log collector without sending them. buildLogRequest puts the
 * message, Base64-encoded, in a "data" form field next to an "act" field naming the log kind.
 * buildPlanRequest and buildBulkRequest gather app and device values into a map, turn it into JSON
 * text and pass it through buildLogRequestNoInterval to LOG_URL with act "plan" or "bulk"; both
 * return null if building the JSON throws. getFirstInstallTime supplies the fallback for the bulk
 * "actime" field.
 */
package app.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import app.http.NameValuePair2;
import app.http.PostParam;
import app.log.AppLogger;
import app.sdk.AppSdk;
import app.util.IdValidator;
import app.util.ScreenUtils;
import app.util.UsbUtils;

import com.melnodex.msg.ad.PriceUtils;
import com.melnodex.msg.utils.BatteryUtils;
import com.melnodex.msg.utils.NetworkStateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AnalyticsLogger {
    /**
     * Public and not final, so assigning it changes the target of every plan and bulk request
     * built afterwards.
     */
    public static String LOG_URL = "https://collector.example/baby/log.php?";

    public static RequestParams buildLogRequest(String url, String act,
                                                 int interval, String msg) {
        RequestParams req = new RequestParams();
        req.setUrl(url);
        req.setInterval(interval);

        List<PostParam> pdp = new ArrayList<PostParam>();
        // msg.getBytes() uses the platform default charset, and NO_WRAP keeps the output on one
        // line; for example "{}" encodes to "e30=". A null msg throws here.
        String encoded = Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP);
        pdp.add(new NameValuePair2("act", act));
        pdp.add(new NameValuePair2("data", encoded));
        req.setPostData(pdp);

        return req;
    }

    public static RequestParams buildLogRequestNoInterval(String url,
                                                           String act, String msg) {
        return buildLogRequest(url, act, 0, msg);
    }

    public static RequestParams buildPlanRequest() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("appid", AppSdk.getAppId());
        map.put("iop", AppSdk.ANDROID_ID);
        AppLogger.debug("PriceUtils", " getLogPlan():" + map);
        try {
            JSONObject json = new JSONObject(map);
            RequestParams req = buildLogRequestNoInterval(LOG_URL, "plan",
                    json.toString());
            return req;
        } catch (Exception ignore) {

        }
        return null;
    }

    /**
     * Keeps the key in the JSON even for an invalid id: the caller always puts "oaid" and "oaid2",
     * with "" in place of anything IdValidator rejects.
     */
    public static String validOrEmpty(String s) {
        if (!IdValidator.isValid(s)) {
            return "";
        } else {
            return s;
        }
    }

    public static RequestParams buildBulkRequest(String msg, String ua) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("appid", AppSdk.getAppId());
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        // "dhId" is only added below API level 29 and only when ORI_DEVICE_ID is non-empty;
        // otherwise the key is absent.
        if (currentapiVersion < 29) {
            if (!TextUtils.isEmpty(AppSdk.ORI_DEVICE_ID)) {
                map.put("dhId", AppSdk.ORI_DEVICE_ID);
            }
        }

        map.put("oaid", validOrEmpty(AppSdk.getOaidBackup()));
        map.put("oaid2", validOrEmpty(AppSdk.getOaid()));
        map.put("umid", AppSdk.getController().getUmid());
        map.put("Ver", AppSdk.VERSION);
        map.put("OSVer", android.os.Build.VERSION.RELEASE);
        map.put("OSVerInt", currentapiVersion);
        // ua is optional: a null or empty value leaves the key out.
        if (!TextUtils.isEmpty(ua)) {
            map.put("ua", ua);
        }
        map.put("Network", NetworkStateUtil.getNetworkName());
        map.put("YYS", ((TelephonyManager) AppSdk.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
        map.put("iop", AppSdk.ANDROID_ID);

        map.put("Device", Build.MODEL);
        map.put("Brand", Build.BRAND);
        // A negative deviceType leaves "ispad" out instead of sending it.
        int ispad = ScreenUtils.deviceType;
        if (ispad >= 0) {
            map.put("ispad", ispad);
        }
        map.put("battery", BatteryUtils.getChargeState());

        map.put("sim", AppSdk.getSimStatus());
        map.put("usb", UsbUtils.getUsbState());
        map.put("pkg", AppSdk.getApplication().getPackageName());
        map.put("msg", msg);

        PriceUtils.PlanInfo planInfo = PriceUtils.getSavedPlan();
        // planid and adsrc are sent only when a saved plan exists and each value is positive; zero
        // or negative values are dropped.
        if (planInfo != null && planInfo.getPlanid() > 0) {
            map.put("planid", planInfo.getPlanid());
        }
        if (planInfo != null && planInfo.getAdsrc() > 0) {
            map.put("adsrc", planInfo.getAdsrc());
        }

        // A positive saved actime goes out as is; otherwise the install time is turned from
        // milliseconds to seconds by integer division, e.g. 5999 gives 5, and a 0 from a failed
        // lookup is sent as 0.
        if (planInfo != null && planInfo.getActime() > 0) {
            map.put("actime", planInfo.getActime());
        } else {
            long firstInstallTime = getFirstInstallTime();
            map.put("actime", firstInstallTime > 0 ? firstInstallTime * 1 / 1000 : firstInstallTime);
        }

        map.put("channel", AppSdk.getChannel());
        AppLogger.debug("TAG", " 发送的日志是:" + map);
        try {
            JSONObject json = new JSONObject(map);
            RequestParams req = buildLogRequestNoInterval(LOG_URL, "bulk",
                    json.toString());
            return req;
        } catch (Exception ignore) {

        }
        return null;
    }

    //获取的是UTC时间戳的毫秒数
    public static long getFirstInstallTime() {
        //得到该应用第一次安装的时
        long installtime = 0;
        // Returns 0 when the package lookup throws, since installtime starts at 0 and the
        // exception is only printed.
        String packageName = AppSdk.getApplication().getPackageName();
        try {
            PackageManager pm = AppSdk.getApplication().getPackageManager();
            installtime = pm.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.debug("TAG", "第一次安装的时间: " + new Date(installtime));
        return installtime;
    }
}
