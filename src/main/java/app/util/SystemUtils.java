/*
 * Wraps platform services to show or hide the keyboard, check whether packages are installed, read
 * a developer setting, and open URLs, app-store pages, APK installs or other apps. Most methods
 * use App.getInstance() as their context. Those that start an activity from it add
 * FLAG_ACTIVITY_NEW_TASK, because no activity task is available there. Failures are mostly
 * swallowed, and the two app-store methods show a toast instead.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.games.aiword.App;

import java.io.File;

public class SystemUtils {

    public static final String TAG = "SysUtils";

    /**
     * The view's window token identifies the window. HIDE_NOT_ALWAYS leaves the keyboard up if the
     * user opened it explicitly.
     */
    public static void hideKeyboard(FragmentActivity activity, View view) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void installApk(File apkFile) {
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        App.getInstance().startActivity(intent);
    }

    @Deprecated
    public static boolean isAppInstalled(Context context, String pkgName) {
        // Delegates to isPackageInstalled, so the context argument plays no part.
        return isPackageInstalled(pkgName);
    }

    /**
     * Any exception, such as NameNotFoundException for an unknown package, leaves packageInfo
     * null, so the result is false. Null or empty names return false early.
     */
    public static boolean isPackageInstalled(String packageName) {
        if (FormatUtils.isNullOrEmpty(packageName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = App.getInstance().getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        return packageInfo != null;
    }

    /**
     * Reads the global "always finish activities" developer option, which is 1 when on. Any
     * failure while reading it gives false.
     */
    @SuppressLint("NewApi")
    public static boolean isAlwaysFinishActivities() {
        boolean enabled = false;
        try {
            enabled = Settings.Global.getInt(App.getInstance().getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1;
        } catch (Throwable t) {
        }
        return enabled;
    }

    /**
     * Checks one fixed package name. Only NameNotFoundException maps to false, so any other
     * exception reaches the caller.
     */
    public static boolean isWeChatInstalled() {
        boolean isInstance = false;
        try {
            App.getInstance().getPackageManager().getPackageInfo("com.tencent.mm", 0);
            isInstance = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstance = false;
        }
        return isInstance;
    }

    /**
     * getLaunchIntentForPackage returns null for a package with no launcher activity. The
     * resulting exception is caught, so the call silently does nothing. setFlags replaces any
     * flags already on the intent.
     */
    public static void launchApp(String pkgname) {
        if (FormatUtils.isNullOrEmpty(pkgname)) {
            return;
        }
        try {
            PackageManager packageManager = App.getInstance().getPackageManager();
            Intent it = new Intent();
            it = packageManager.getLaunchIntentForPackage(pkgname);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(it);
        } catch (Exception e) {
        }
        return;
    }

    /**
     * Null activity or empty url makes this a no-op. Any Throwable, including having no app to
     * handle the Uri, is swallowed.
     */
    public static void openUrl(Activity activity, String url) {
        if (activity != null && !FormatUtils.isNullOrEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(it);
            } catch (Throwable t) {
            }
        }
    }

    public static void openMarket(Activity activity) {
        try {
            String str = "market://details?id=" + activity.getPackageName();
            Intent localIntent = new Intent(Intent.ACTION_VIEW);
            localIntent.setData(Uri.parse(str));
            activity.startActivity(localIntent);
        } catch (Exception e) {
            ToastUtil.showShortToast("未找到相关手机应用市场");
        }
    }

    /**
     * Works like openMarket for any package, but starts from the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is set.
     */
    public static void openMarketFor(String packageName) {
        try {
            String str = "market://details?id=" + packageName;
            Intent localIntent = new Intent(Intent.ACTION_VIEW);
            localIntent.setData(Uri.parse(str));
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(localIntent);
        } catch (Exception e) {
            ToastUtil.showShortToast("未找到相关手机应用市场");
        }
    }

    /**
     * Shows the keyboard if it is hidden and hides it if it is shown.
     */
    public static void toggleKeyboard(FragmentActivity activity, View view) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Opens the developer options screen. If it cannot be started, the Throwable is swallowed and
     * nothing happens.
     */
    public static void openDeveloperSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(intent);
            return;
        } catch (Throwable e) {
        }
    }

}
