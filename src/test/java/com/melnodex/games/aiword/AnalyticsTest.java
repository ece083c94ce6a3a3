package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.games.aiword.ui.activity.SplashActivity;
import com.melnodex.msg.ad.PriceUtils;
import com.melnodex.msg.analysis.lifecycle.AppOpenTracker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;

import app.util.Prefs;
import dispatch.MessageDispatcher;

/** The analytics kit that consent starts reports to the collector the server setting points at. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void consentStartsTheKitWhichSendsTheDaysFirstOpenToTheCollector() throws Exception {
        TestServer.server.logs.clear();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_agree).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> TestServer.server.logs.stream().anyMatch(l -> "collector.example".equals(l.getString("host"))
                && "bulk".equals(l.getJSONObject("params").getString("act")) && opens(l.getJSONObject("params")) > 0));
        await(() -> Prefs.getString(PriceUtils.SP_PLANID) != null);
        assertEquals(1, TestServer.server.logs.stream().filter(l -> "plan".equals(l.getJSONObject("params").getString("act"))).count());
    }

    @Test
    public void aLaterDaysOpenIsSentOnceWhenTheAppIsLeftAndReopenedRightAfterItsStart() throws Exception {
        // Consent and the price plan come from an earlier start, the last open from yesterday.
        Prefs.setAdmitPrivacyPolicy();
        Prefs.saveString(PriceUtils.SP_PLANID, "{\"code\":200,\"planid\":1}");
        Prefs.saveLong(AppOpenTracker.APP_OPEN_KEY, System.currentTimeMillis() - 24 * 3600 * 1000L);
        // As in a new process: nothing is cached, queued or under way from the test before.
        AppOpenTracker.resetCache();
        MessageDispatcher.getInstance().queue.clear();
        MessageDispatcher.getInstance().sending = false;
        App.getInstance().initComponents();
        TestServer.server.logs.clear();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The child leaves the app: its process is no longer in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(App.getInstance().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        splash.pause().stop().restart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A later flush sends what the dispatcher still holds.
        await(() -> !MessageDispatcher.getInstance().sending);
        MessageDispatcher.getInstance().flush();
        await(() -> !MessageDispatcher.getInstance().sending);
        assertEquals(1, TestServer.server.logs.stream().filter(l -> "bulk".equals(l.getJSONObject("params").getString("act")))
                .mapToInt(l -> opens(l.getJSONObject("params"))).sum());
    }

    /** How many appopen events a bulk request's data holds. */
    private static int opens(JSONObject params) {
        return new String(Base64.getDecoder().decode(params.getString("data")), StandardCharsets.UTF_8).split("appopen", -1).length - 1;
    }
}
