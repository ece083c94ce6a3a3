package app.util;

import android.text.TextUtils;

import app.sdk.AppSdk;

/**
 * Tells usable device ids from empty or all-zero ones.
 */
public class IdValidator {
    /**
     * True when id is not empty and holds more than zeros and dashes, so an OAID of
     * "00000000-0000-0000-0000-000000000000" is not valid.
     */
    public static boolean isValid(String id) {
        return !TextUtils.isEmpty(id) && !id.replace("0", "").replace("-", "").isEmpty();
    }

    /**
     * True once the device id AppSdk.ANDROID_ID is valid.
     */
    public static boolean isValid() {
        return isValid(AppSdk.ANDROID_ID);
    }
}
