package com.melnodex.games.aiword;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
