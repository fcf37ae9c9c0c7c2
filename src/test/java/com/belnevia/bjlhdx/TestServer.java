package com.belnevia.bjlhdx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import unnamed.AppConfig;
import unnamed.ConfigPrefs;

/** Test helper: a fresh stub server with its data, the app's server setting pointed at it. */
public final class TestServer {
    private TestServer() {}

    /** Starts a server on a free port and points the app at it; stop it in @After. */
    public static StubServer start() throws Exception {
        StubServer server = StubServer.start(0, StubServer.defaultDataDir());
        Context app = RuntimeEnvironment.getApplication();
        ConfigPrefs.putString2(app, AppConfig.KEY_SERVER_URL, server.baseUrl());
        AppConfig.getBaseUrl(app);
        return server;
    }

    /** Runs the main looper (and its delayed messages) until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
