package com.melnodex.games.aiword;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.util.Prefs;

/**
 * The application: version and channel constants, the shared play cache, and the start of the
 * parts that run before and after the user's privacy consent.
 */
public class App extends Application {
    public static final String PACKAGE_NAME = "com.melnodex.games.aiword";
    /** The version name, sent as "ver" with every request. */
    public static String VERSION_CODE = "";
    /** The numeric version code. */
    public static int VERSION;
    public static String UMENG_CHANNEL = "";
    /** The device id, the same value as AppSdk.ANDROID_ID once consent has started AppSdk. */
    public static String ANDROID_ID = "";

    private static App instance;
    private static PlayCache component;

    public static App getInstance() {
        return instance;
    }

    public static PlayCache getComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            VERSION_CODE = info.versionName;
            VERSION = info.versionCode;
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.getString("UMENG_CHANNEL") != null)
                UMENG_CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        component = new PlayCache(getCacheDir());
        // Consent given on an earlier start: the splash does not ask again, so start here.
        if (Prefs.isAdmitPrivacyPolicy())
            initComponents();
    }

    /** Starts what may only run after the user agreed to the privacy policy. */
    public void initComponents() {
    }

    public String getUmengChannel() {
        return UMENG_CHANNEL;
    }
}
