package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.games.aiword.ui.activity.SplashActivity;
import com.melnodex.msg.ad.PriceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import app.util.Prefs;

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
                && "bulk".equals(l.getJSONObject("params").getString("act")) && opens(l.getJSONObject("params"))));
        await(() -> Prefs.getString(PriceUtils.SP_PLANID) != null);
        assertEquals(1, TestServer.server.logs.stream().filter(l -> "plan".equals(l.getJSONObject("params").getString("act"))).count());
    }

    private static boolean opens(JSONObject params) {
        return new String(Base64.getDecoder().decode(params.getString("data")), StandardCharsets.UTF_8).contains("appopen");
    }
}
