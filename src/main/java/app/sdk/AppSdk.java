/*
 * Static holder for process-wide state: the Application, app id, channel, device identifiers, OAID
 * values with their ready flags, a foreground flag and a main-thread Handler. init must run first,
 * since most other methods read the stored Application. It sets up logging, computes the device
 * ids, registers lifecycle callbacks and receivers, then schedules three delayed tasks. The
 * lifecycle callbacks keep the foreground flag current and trigger a flush on each return to the
 * foreground, and release undoes the registrations.
 */
package app.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.provider.DeviceInfoProvider;
import app.provider.OaidFetcher;

import app.deviceid.DeviceIdHandler;
import app.deviceid.IdHandler;
import app.deviceid.PrefIdHandler;
import app.deviceid.RemoteIdHandler;
import app.deviceid.StoredIdHandler;
import app.log.AppLogger;
import app.path.PathUtils;

import app.upload.UploadManager;

import com.melnodex.msg.ad.PriceUtils;
import com.melnodex.msg.analysis.lifecycle.AppOpenTracker;
import com.melnodex.msg.utils.BatteryUtils;
import com.melnodex.msg.utils.NetworkStateUtil;

import app.storage.StoragePaths;
import app.util.IdValidator;

import app.cache.CacheManager;

import java.util.List;

public class AppSdk {
    /**
     * Filled by initDeviceIds from computeAndroidId; it becomes an empty string when resolving
     * fails.
     */
    public static String ANDROID_ID;
    /**
     * Set by readDeviceId, and it stays null when the telephony call throws, for example when
     * permission is lacking.
     */
    public static String ORI_DEVICE_ID;
    public static int appId;

    public static Application application;

    public static String oaid;
    /**
     * Becomes true through setOaid, or directly in init on versions below Android 10.
     */
    public static boolean oaidReady;
    public static String oaidBackup;
    public static boolean oaidBackupReady;

    public static DeviceInfoProvider controller;
    /**
     * Starts true, so the first activity start after launch does not schedule flushOnForeground;
     * only a later return from background does.
     */
    public static boolean foreground = true;

    /**
     * versionName read in init; it stays null if the package lookup fails.
     */
    public static String VERSION;
    /**
     * Created at class load on the main looper, so every delayed task posted here runs on the main
     * thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static String channel;

    public static void readDeviceId(Context context) {
        try {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            ORI_DEVICE_ID = tm.getDeviceId();
        } catch (Exception ignored) {
        }
    }

    public static void flushAnalytics() {
        AppOpenTracker.sendAppOpenIfFirstToday();
    }

    public static void setOaid(String _oaid) {
        oaid = _oaid;
        oaidReady = true;
        // Stores the value, marks it ready, and turns uploading off in UploadManager.
        UploadManager.getInstance().setUploadEnabled(false);
    }

    public static void setOaidBackup(String _oaidBackup) {
        oaidBackup = _oaidBackup;
        oaidBackupReady = true;
        UploadManager.getInstance().setUploadEnabled(false);
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static boolean setForeground(boolean forground) {
        // Returns the value just assigned.
        return AppSdk.foreground = forground;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void flush() {
        flushAnalytics();
    }


    public static String computeAndroidId() {
        // The chain starts with PrefIdHandler, followed by the stored, remote and device-id
        // handlers. The last one is seeded with ORI_DEVICE_ID, so readDeviceId must run first for
        // that value to be present, which initDeviceIds ensures.
        IdHandler handler = new PrefIdHandler()
                .append(new StoredIdHandler())
                .append(new RemoteIdHandler())
                .append(new DeviceIdHandler(ORI_DEVICE_ID));
        String id = "";
        // Any exception from the chain leaves the result as an empty string.
        try {
            id = handler.resolve();
        } catch (Exception ignored) {
        }

        return id;
    }

    public static Application getApplication() {
        return application;
    }

    public static int getAppId() {
        return appId;
    }

    public static String getChannel() {
        return channel;
    }

    public static DeviceInfoProvider getController() {
        return controller;
    }

    public static void initDeviceIds() {
        try {
            readDeviceId(application);
            ANDROID_ID = computeAndroidId();
        } catch (Exception ignored) {
        }
    }

    public static String getOaid() {
        return oaid;
    }

    public static String getOaidBackup() {
        return oaidBackup;
    }

    /**
     * 获取SdkVersionCode
     */
    public static int getSdkVersionCode() {
        return 102;
    }

    public static void init(Application application, int appId, String channel, DeviceInfoProvider controller) {
        AppSdk.application = application;
        AppSdk.appId = appId;
        AppSdk.channel = channel;
        AppSdk.controller = controller;

        try {
            // The logger setup sits in the same try block as the version lookup, so a
            // NameNotFoundException skips logging setup as well.
            VERSION = application.getPackageManager().getPackageInfo(AppSdk.application.getPackageName(), 0)
                    .versionName;
            AppLogger.init(controller.isDebug(), PathUtils.join(StoragePaths.getDir(StoragePaths.DIR_LOG), "debug.log"));
            AppLogger.setFileLogging(controller.isDebug(), PathUtils.join(StoragePaths.getDir(StoragePaths.DIR_LOG), "trace.log"));
            AppLogger.getLogger().setLevel(2);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // Below Android 10 both OAID flags are marked ready at once, so isOaidReady and
        // isOaidBackupReady are true without setOaid being called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            oaidBackupReady = true;
            oaidReady = true;
        }
        // Runs after the Application is stored, because readDeviceId uses it.
        initDeviceIds();

        //registerActivityLifecycleCallbacks
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        BatteryUtils.registerReceiver(application);
        NetworkStateUtil.register();
        CacheManager.getInstance().flush();
        PriceUtils.getInstance();
        // The delayed tasks run 3, 5 and 6 seconds after init on the main thread: the plan id
        // request, then the analytics flush, then the OAID fetch.
        mainHandler.postDelayed(AppSdk::flushUpload, 3000);
        mainHandler.postDelayed(AppSdk::delayedFlushAnalytics, 5000);
        mainHandler.postDelayed(AppSdk::startCollector, 6000);
    }

    public static boolean isOaidBackupReady() {
        return oaidBackupReady;
    }

    public static boolean isOaidReady() {
        return oaidReady;
    }

    /**
     * 判断应用是否处于前台
     *
     * @return 前后台状态
     */
    public static boolean isRunningForeground() {
        // A null or empty process list counts as foreground. Otherwise the result is true only
        // when a process with foreground importance has a name that starts with this app's process
        // name. Example: "com.example.app:push" matches "com.example.app".
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // 枚举进程
        if (appProcesses == null || appProcesses.size() == 0) {
            return true;
        }
        AppLogger.debug("TAG", "isRunningForeground=============");
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcesses) {
            AppLogger.debug("TAG", "进程名称是：" + appProcessInfo.processName + " importance: " + appProcessInfo.importance);
            AppLogger.debug("TAG", "当前进程名称是：" + application.getApplicationInfo().processName + " importance: ");
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (!TextUtils.isEmpty(appProcessInfo.processName) && appProcessInfo.processName.startsWith(application.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns 1 when the SIM is ready, 0 for any other state, and -1 if the lookup or the call
     * throws.
     */
    public static int getSimStatus() {

        Context context = application;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                return 1;
            }
            return 0;
        } catch (Exception e) {
        }
        return -1;
    }


    /**
     * Only start and stop do any work: start detects a return to the foreground, and stop
     * re-checks whether the app is still in the foreground.
     */
    public static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {


        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (!AppSdk.isForeground()) {
                AppSdk.setForeground(true);
                // The flag is set before posting, so further starts within the 2 second delay do
                // not schedule a second flush.
                AppSdk.getMainHandler().postDelayed(this::flushOnForeground,
                        2000);
            }
        }

        // Resets the open-tracker cache, tells PriceUtils the app is in the foreground, then
        // flushes analytics, in that order.
        public void flushOnForeground() {
            AppOpenTracker.resetCache();
            PriceUtils.getInstance().onForegroundChanged(true);
            AppSdk.flush();
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Foreground is worked out again from the process list rather than counted per
            // activity, so it stays true while any process of the app still reports foreground
            // importance.
            AppSdk.setForeground(isRunningForeground());
            if (!AppSdk.isForeground()) {
                PriceUtils.getInstance().onForegroundChanged(false);

            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static void flushUpload() {
        PriceUtils.getInstance().requestPlanId();
    }

    public static void delayedFlushAnalytics() {
        flushAnalytics();
    }

    public static void startCollector() {
        OaidFetcher.run(application);
    }

    /**
     * Flushes uploads first, then unregisters the callbacks and the battery receiver only when
     * init has stored an Application.
     */
    public static void release() {
        UploadManager.getInstance().flush();

        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            BatteryUtils.unregisterReceiver(application);
        }
    }

    public static void flushIfNeeded(Bundle playLogBundle) {
        // Flushes only when IdValidator reports a valid id.
        if (IdValidator.isValid()) {
            UploadManager.getInstance().flush();
        }
    }


}
