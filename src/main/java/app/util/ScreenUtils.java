/*
 * Reads display size and density to convert between px, dp and sp, look up the status bar height,
 * and classify the device as a tablet or a long-screen phone. Tablet detection combines the
 * configuration's screen-size bucket, the aspect ratio of the real display size and the physical
 * diagonal. It caches its verdict in a static field.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 屏幕类
 **/
public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getStatusBarHeight(Context context) {

        int result = 0;
        try {
            // 获取状态栏高度的资源id
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
            return result;
        } catch (Exception e) {
        }

        return result;
    }

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest integer for non-negative input, e.g.
        // 300 px at density 2.0 gives 150.5 and then 150.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int dpToPx(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * 是否是pad的缓存结果：-1 未判断，1 是，0 否
     */
    public static int deviceType = -1;
    /**
     * The first call decides and stores the answer in deviceType. Later calls return the cached
     * value even if the display or configuration changes.
     */
    public static boolean isPad(Context context) {

        if (deviceType != -1) {
            return deviceType == 1;
        }

        boolean isHv = (context.getResources().getConfiguration().screenLayout & Configuration
                .SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean isXLarge = (context.getResources().getConfiguration().screenLayout & Configuration
                .SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        if (!(isHv || isXLarge)) {
            deviceType = 0;
            return false;
        }

        float w, h;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            if (outPoint.x < outPoint.y) {
                w = outPoint.x;
                h = outPoint.y;
            } else {
                w = outPoint.y;
                h = outPoint.x;
            }

            // A portrait-normalised ratio below 1.6 marks a tablet, e.g. 1536x2048 gives 1.33. A
            // 1600x2560 display gives exactly 1.6 and falls through to the size and model checks
            // below.
            if (h / w < 1.6) {
                deviceType = 1;
            } else {
                deviceType = 0;
            }

            String model = android.os.Build.MODEL;
            if (model != null) {
                model = model.toLowerCase();
            }

            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            //屏幕宽度（英寸）的平方
            double x = Math.pow(outPoint.x / dm.xdpi, 2);
            //屏幕高度（英寸）的平方
            double y = Math.pow(outPoint.y / dm.ydpi, 2);
            // The diagonal in inches comes from pixels over dpi on each axis, e.g. 1200x1920 at
            // 224 dpi gives about 5.36 and 8.57 inches and a diagonal near 10.1, which is enough
            // to count as a tablet.
            double screenInches = Math.sqrt(x + y);
            if (deviceType == 1 || screenInches > 10 || (model != null && model.contains("pad"))) {
                deviceType = 1;
            }
            return deviceType == 1;
        }
        deviceType = 0;
        return false;

    }

    /**
     * 判断是不是长屏
     */
    public static boolean isLongScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            float w, h;
            if (outPoint.x < outPoint.y) {
                w = outPoint.x;
                h = outPoint.y;
            } else {
                w = outPoint.y;
                h = outPoint.x;
            }
            // Long side over short side, e.g. 1080x2340 gives about 2.17 and counts as long, while
            // 1080x1920 gives about 1.78 and does not.
            return h / w >= 1.97F;
        }
        return false;
    }


}
