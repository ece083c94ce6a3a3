package com.melnodex.games.aiword;

import stubserver.StubServer;

/**
 * Starts the stand-in server (stubs/server) once per JVM and points the app at it through the
 * stub.base setting, unless that setting already names a server.
 */
public final class TestServer {
    public static synchronized String start() throws Exception {
        if (System.getProperty("stub.base") == null)
            System.setProperty("stub.base", StubServer.start(0).baseUrl());
        return System.getProperty("stub.base");
    }
}
