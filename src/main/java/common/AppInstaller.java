package common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.melnodex.games.aiword.App;

/** Installing another app: its page in the device's app market. */
public class AppInstaller {
    public static void install(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            App.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            app.util.ToastUtil.showShortToast("没有可用的应用市场");
        }
    }
}
