package app.pref;

import android.content.Context;

/**
 * Keeps the device id in a preferences file of its own, apart from the app's settings.
 */
public class PrefStore {
    public static final String FILE_NAME = "device_store";
    public static final String KEY_DEVICE_ID = "device_id";

    public static String getDeviceId(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(KEY_DEVICE_ID, null);
    }

    public static void saveDeviceId(Context context, String id) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_DEVICE_ID, id).apply();
    }
}
