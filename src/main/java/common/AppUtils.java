package common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.melnodex.games.aiword.App;

/** Other installed apps: whether one is there, and starting it. */
public class AppUtils {
    public static Boolean isInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launch(String packageName) {
        Intent intent = App.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(intent);
        }
    }
}
