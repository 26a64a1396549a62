package com.zenmebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmebex.android.api.GsonContentProducer;
import com.zenmebex.stubs.server.ApiServer;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The API server stand-in on the settings' address, started once; an identified visitor; a wait
 * for background work; rows inserted and read through the app's providers.
 */
public class TestSupport {
    private static ApiServer server;

    /** The settings' api_base_url, where the app sends its requests. */
    public static String baseUrl() {
        return ((Application) RuntimeEnvironment.getApplication()).getAppConfiguration().getApiBaseUrl();
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            ApiServer started = new ApiServer(Uri.parse(baseUrl()).getPort());
            started.start();
            server = started;
        }
        return server;
    }

    /** Identifies the visitor with the stand-in, as the identification screen does, and keeps the token. */
    public static void identify(String name) throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        server();
        JsonObject visitor = new JsonObject();
        visitor.addProperty("name", name);
        visitor.addProperty("email", name + "@example.com");
        HttpResponse response = app.getActiveGathering().getEndpoint().post(
                app.getActiveGathering().getConfiguration().getResourceUri("identifications"),
                new GsonContentProducer(visitor));
        String json = EntityUtils.toString(response.getEntity(), "UTF-8");
        app.getIdentification().setToken(JsonParser.parseString(json).getAsJsonObject().get("token").getAsString());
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

    /** Values from column, value pairs; a null value is stored as NULL. */
    public static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] == null) values.putNull((String) pairs[i]);
            else values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /** Inserts a row through the app's providers and answers its local id. */
    public static long insert(Uri uri, Object... pairs) {
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values(pairs)));
    }

    /**
     * The selected rows in id order: each row's values of the comma-separated columns joined by
     * "/", the rows joined by ", "; "" when no row is selected.
     */
    public static String rows(Uri uri, String columns, String selection, Object... args) {
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) selectionArgs[i] = String.valueOf(args[i]);
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns.split(","), selection, selectionArgs, "id");
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            s.append(s.length() == 0 ? "" : ", ");
            for (int i = 0; i < c.getColumnCount(); i++) s.append(i == 0 ? "" : "/").append(c.getString(i));
        }
        c.close();
        return s.toString();
    }
}
