package com.melnodex.games.aiword;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.melnodex.games.aiword.db.greendao.DaoMaster;
import com.melnodex.games.aiword.db.greendao.DaoSession;
import com.melnodex.games.aiword.ui.activity.LockActivity;
import com.melnodex.games.aiword.ui.user.UserMgr;

import org.greenrobot.eventbus.EventBus;

import app.config.BuildConfig;
import app.global.AppHolder;
import app.global.TimeSource;
import app.hanzi.HanziRepository;
import app.model.ConfigLoadEvent;
import app.net2.ApiService;
import app.net2.Hosts;
import app.net2.NetworkClient;
import app.provider.DeviceInfoProvider;
import app.sdk.AppSdk;
import app.storage.StoragePaths;
import app.util.AlarmUtils;
import app.util.JsonParser;
import app.util.Prefs;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The application: version and channel constants, the shared play cache, and the start of the
 * parts that run before and after the user's privacy consent.
 */
public class App extends Application implements DeviceInfoProvider {
    public static final String PACKAGE_NAME = "com.melnodex.games.aiword";
    /** The app id of the analytics and log servers. */
    public static final int APP_ID = 226;
    /** The version name, sent as "ver" with every request. */
    public static String VERSION_CODE = "";
    /** The numeric version code. */
    public static int VERSION;
    public static String UMENG_CHANNEL = "";
    /** The device id: AppSdk.ANDROID_ID once consent has started AppSdk. */
    public static String ANDROID_ID = "";

    /** The local database (reading steps, likes). */
    public static DaoSession mDaoSession;

    private static App instance;
    private final Handler lockHandler = new Handler(Looper.getMainLooper());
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
            UMENG_CHANNEL = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Hosts.base = System.getProperty("stub.base");
        // The older GET pipeline (app.network.HttpRequest) posts its callbacks to this handler.
        AppHolder.init(this, new TimeSource() {
            final Handler handler = new Handler(Looper.getMainLooper());
            @Override public long getTime() { return System.currentTimeMillis(); }
            @Override public Handler getHandler() { return handler; }
        });
        // Local set-up only; nothing here leaves the device.
        component = new PlayCache(getCacheDir());
        StoragePaths.initBaseDir();
        NetworkClient.initCache(this);
        HanziRepository.init(this);
        mDaoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "aiword.db").getWritableDb()).newSession();
        // Consent given on an earlier start: the splash does not ask again, so start here.
        if (Prefs.isAdmitPrivacyPolicy())
            initComponents();
    }

    /** Starts what may only run after the user agreed to the privacy policy. */
    public void initComponents() {
        AppSdk.init(this, APP_ID, UMENG_CHANNEL, this);
        ANDROID_ID = AppSdk.ANDROID_ID;
        UserMgr.getIns().init();
        loadConfig();
        scheduleLockScreen();
    }

    /**
     * The rest lock: once the Settings time limit (1, 2, 3 = 20, 40, 60 minutes; 0 = none) of use
     * has passed, the reminder alarm rings and LockActivity covers the app until a parent answers
     * its question. A lock still due from an earlier run shows at once.
     */
    public void scheduleLockScreen() {
        lockHandler.removeCallbacksAndMessages(null);
        Runnable lock = () -> {
            Prefs.setLock(true);
            startActivity(new Intent(this, LockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        };
        if (Prefs.isLock()) {
            lock.run();
            return;
        }
        int limit = Prefs.getTimeLimit();
        if (limit <= 0) {
            AlarmUtils.cancelAlarm(this);
            return;
        }
        long delay = limit * 20 * 60 * 1000L;
        AlarmUtils.scheduleAlarm(this, System.currentTimeMillis() + delay);
        lockHandler.postDelayed(lock, delay);
    }

    /** Loads WordConfig.config from the server and posts ConfigLoadEvent. */
    private void loadConfig() {
        NetworkClient.getRetrofit().create(ApiService.class).queryConfig(NetworkClient.buildCommonParams())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            WordConfig config = JsonParser.parseObjectField(response.body().string(), "config", WordConfig.class);
                            if (config != null) {
                                WordConfig.config = config;
                                EventBus.getDefault().post(new ConfigLoadEvent());
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    public String getUmengChannel() {
        return UMENG_CHANNEL;
    }

    @Override
    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    /** No id from another source: AppSdk falls back to its own stored or device id. */
    @Override
    public String getId() {
        return null;
    }

    /** Umeng's analytics is not part of this build, so there is no Umeng device id. */
    @Override
    public String getUmid() {
        return "";
    }

    /** The app shows ads (the player's splash, AdManager), so the kit asks for its price plan. */
    @Override
    public boolean isPriceReportEnabled() {
        return true;
    }

    @Override
    public int getReportInterval() {
        return 600;
    }
}
