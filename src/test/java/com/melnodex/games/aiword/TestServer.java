package com.melnodex.games.aiword;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.user.UserMgr;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.Prefs;

import stubserver.StubServer;

/**
 * Starts the stand-in server (stubs/server) once per JVM and points the app at it through the
 * stub.base setting, unless that setting already names a server.
 */
public final class TestServer {
    public static StubServer server;

    public static synchronized String start() throws Exception {
        if (System.getProperty("stub.base") == null) {
            server = StubServer.start(0);
            System.setProperty("stub.base", server.baseUrl());
        }
        return System.getProperty("stub.base");
    }

    /** Privacy accepted and whoever was signed in signed out, then a new user signed up. */
    public static void freshlySignedUp(List<Integer> known) throws Exception {
        Prefs.setAdmitPrivacyPolicy();
        UserMgr.getIns().logoutUser();
        signedUp(known);
    }

    /** A user who went through sign-in, profile and the placement test, as the start leaves them. */
    public static void signedUp(List<Integer> known) throws Exception {
        String id = "u" + System.nanoTime();
        UserMgr.getIns().login(id, id, "", null);
        await(() -> UserMgr.getIns().getUser() != null);
        boolean[] done = new boolean[2];
        UserMgr.getIns().updateUserinfo(null, "小明", 0, "2020-01-01", listener(done, 0));
        UserMgr.getIns().updateWord(known, true, listener(done, 1));
        await(() -> done[0] && done[1]);
    }

    private static UserMgr.OnActionListener listener(boolean[] done, int index) {
        return new UserMgr.OnActionListener() {
            @Override
            public void onActionSuccess(ApiResult result) {
                done[index] = true;
            }

            @Override
            public void onActionFailed() {
            }
        };
    }

    /**
     * Runs the main looper, its clock moving 20 ms a step, until the condition holds: up to 10 s of
     * server round trips.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }
}
