package compat;

import android.os.Build;
import android.view.WindowManager;

/** The display-cutout mode of a window (API 28+). */
public class CutoutHelper {
    public static void setCutoutMode(WindowManager.LayoutParams lp, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = mode;
        }
    }
}
