package app.util;

import android.provider.Settings;

import app.sdk.AppSdk;

/**
 * Reads whether USB debugging is on.
 */
public class UsbUtils {
    /**
     * 1 when USB debugging (adb) is on, 0 when it is off, -1 when the setting cannot be read.
     */
    public static int getUsbState() {
        try {
            return Settings.Global.getInt(AppSdk.getApplication().getContentResolver(),
                    Settings.Global.ADB_ENABLED);
        } catch (Exception e) {
            return -1;
        }
    }
}
