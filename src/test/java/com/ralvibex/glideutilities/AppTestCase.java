package com.ralvibex.glideutilities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvibex.glideutilities.services.SharedPreferencesService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.GlideStubServer;

/**
 * Starts a fresh stand-in server for each test, points GlideApi at it and clears the singleton
 * that keeps the preferences' context.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected GlideStubServer server;

    @Before
    public void startServer() throws Exception {
        server = GlideStubServer.start(0);
        System.setProperty("glide.api.url", server.getUrl());
        SharedPreferencesService.sharedPreferencesService = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper while background work goes on, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
