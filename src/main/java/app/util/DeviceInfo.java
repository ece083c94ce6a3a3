package app.util;

import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.games.aiword.App;

/**
 * Facts about this app and device that a web page asks for.
 */
public class DeviceInfo {

    public static int getVersionCode() {
        return App.VERSION;
    }

    /** The screen's size in pixels and its density, as JSON: {"width":..,"height":..,"density":..}. */
    public static String getScreenSizeJson() {
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(App.getInstance());
        JSONObject size = new JSONObject(true);
        size.put("width", metrics.widthPixels);
        size.put("height", metrics.heightPixels);
        size.put("density", metrics.density);
        return size.toJSONString();
    }
}
