/*
 * Reads and writes permission-related values through Prefs: a per-permission not-ask flag and the
 * time of the last denial. The PERMISSION_FROM_* keys are public constants that this class never
 * reads.
 */
package app.ui2;

import android.app.Activity;

import app.util.Prefs;

public class PermissionPrefs {
	public static final String KEY_NOT_ASK_PREFIX = "NOT_ASK";

    public static final String PERMISSION_FROM_MAIN = "PERMISSION_FROM_MAIN";
    public static final String PERMISSION_DENIED_TIME = "PERMISSION_DENIED_TIME";
    public static final String PERMISSION_FROM_BANZOU = "PERMISSION_FROM_BANZOU";
    public static final String PERMISSION_FROM_AVATAR = "PERMISSION_FROM_AVATAR";

    public static final String PERMISSION_FROM_GAME = "PERMISSION_FROM_GAME";

    public static long getDeniedTime() {
        return Prefs.getLongValue(PERMISSION_DENIED_TIME, 0L);
    }

    public static boolean isNotAsk(String permission) {
        // The key is the prefix joined to the permission string, e.g. NOT_ASK followed by the
        // permission name. Returns false when nothing was saved.
        return Prefs.getBooleanValue(KEY_NOT_ASK_PREFIX+permission, false);
	}

	public static void setNotAsk(String permission, boolean notAsk) {
        Prefs.saveBoolean(KEY_NOT_ASK_PREFIX+permission, notAsk);
	}

	public static void requestPermission(Activity activity, String permission) {
	}

    public static void showPermissionTip(Activity activity, String icon, String desc) {
    }

    public static void saveDeniedTime() {
        // Stored as epoch milliseconds. getDeniedTime returns 0 until this has been called once.
        Prefs.saveLong(PERMISSION_DENIED_TIME, System.currentTimeMillis());
    }
}
