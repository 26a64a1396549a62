package com.zenmebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zenmebex.stubs.server.ApiServer;

import java.util.concurrent.Callable;

/**
 * The API server stand-in on the settings' port, started once; a wait for background work; a row
 * inserted through the app's providers from column, value pairs.
 */
public class TestSupport {
    private static ApiServer server;

    public static synchronized ApiServer server() {
        if (server == null) {
            ApiServer started = new ApiServer(8089);
            started.start();
            server = started;
        }
        return server;
    }

    /** Idles the main looper until the condition holds, while loaders and tasks run off it. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2)
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }
}
