package com.garleno.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garleno.stub.ContentServer;

import java.util.concurrent.Callable;

/** Points the app at the content-server stand-in and waits for its worker threads. */
public class Server {

    public static void start() throws Exception {
        Config.SERVER_URL = ContentServer.start();
    }

    /** Runs the main looper until the condition holds (the loaders answer through it), for up to 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
