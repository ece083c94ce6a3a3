package app.util;

import android.widget.Toast;

import com.melnodex.games.aiword.App;

/**
 * Short toasts shown through the application context, so callers need no activity.
 */
public class ToastUtil {

    public static void showShortToast(String text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(int resId) {
        Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
