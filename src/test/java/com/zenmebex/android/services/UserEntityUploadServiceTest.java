package com.zenmebex.android.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.zenmebex.android.TestSupport;
import com.zenmebex.android.data.providers.*;
import com.zenmebex.android.util.UploadManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserEntityUploadServiceTest {
    static final String AT = "2030-01-01T00:00:00Z";
    Context app = RuntimeEnvironment.getApplication();
    ContentResolver resolver = app.getContentResolver();
    Uri uploads = UploadResourcesProvider.getContentUri(1);
    long unique = System.nanoTime() % 1000000000L;

    @Test
    public void queuedSurveyResponseIsPostedAndTheAnswerStored() throws Exception {
        final Uri responses = EventSurveyResponseProvider.getContentUri(1);
        final long local = insert(responses, "survey_id", 12, "event_id", unique, "dirty_at", AT);
        insert(EventSurveyAnswerProvider.getContentUri(1), "survey_id", 12, "event_id", unique, "survey_question_id", 7, "answer", "yes " + unique);
        new UploadManager(app, 1).findUpdateUpload(local, 0, "12||" + unique, "survey_responses");

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        TestSupport.server();
        Robolectric.buildService(UserEntityUploadService.class,
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent()).create().startCommand(0, 1);
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return value(responses, "dirty_at", "id = " + local) == null;
            }
        });

        JsonObject sent = find("survey_responses", "event_id");
        assertEquals("yes " + unique, sent.getAsJsonArray("survey_answers").get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals(sent.get("id").getAsString(), value(responses, "_id", "id = " + local));
        assertNull(value(uploads, "upload_at", null));
    }

    @Test
    public void arrayAnswerReplacesTheRowsOfThatKind() throws Exception {
        Uri events = FavoriteResourceProvider.getEventsContentUri(1), exhibitors = FavoriteResourceProvider.getExhibitorsContentUri(1);
        long local = insert(events, "entity_id", unique, "dirty_at", AT);
        insert(events, "entity_id", unique + 1);
        insert(exhibitors, "entity_id", unique);
        queue("favorited_events", "" + unique, local, 0, AT);
        run();

        assertEquals(find("favorited_events", "event_id").get("id").getAsString(), value(events, "_id", "entity_id = " + unique));
        assertNull(value(events, "id", "entity_id = " + (unique + 1)));
        assertNotNull(value(exhibitors, "id", "entity_id = " + unique));
    }

    @Test
    public void failedAnswerKeepsTheRowQueuedAndClearsItsEntityId() throws Exception {
        long local = insert(EventSurveyResponseProvider.getContentUri(1), "survey_id", 12, "event_id", unique, "dirty_at", AT);
        queue("survey_responses", "12||" + unique, local, 999999999, AT);
        run();

        assertEquals(AT, value(uploads, "upload_at", null));
        assertNull(value(uploads, "resource_entity_id", null));
    }

    @Test
    public void checkInWithoutTokenEndsTheRunAndUnknownTypeThrows() throws Exception {
        long local = insert(CheckInProvider.getContentUri(1), "kind", "event", "resource_id", unique, "checked_in_at", AT);
        queue("event_check_ins", "" + unique, local, 0, "2030-01-02T00:00:00Z");
        queue("notes", "" + unique, 0, 0, AT);
        run();

        assertNull(value(uploads, "id", "upload_at IS NULL"));
        assertNull(find("notes", "path"));

        queue("unknown_things", "1", 0, 0, "2030-01-03T00:00:00Z");
        try {
            run();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    void run() {
        TestSupport.server();
        Robolectric.buildService(UserEntityUploadService.class).create().get().onHandleIntent(null);
    }

    void queue(String type, String meta, long localId, long entityId, String uploadAt) {
        insert(uploads, "resource_type", type, "resource_meta", meta, "resource_local_id", localId, "resource_entity_id", entityId, "upload_at", uploadAt);
    }

    long insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return ContentUris.parseId(resolver.insert(uri, values));
    }

    String value(Uri uri, String column, String selection) {
        Cursor cursor = resolver.query(uri, new String[] { column }, selection, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    JsonObject find(String resource, String key) {
        for (JsonObject record : TestSupport.server().records(1, resource))
            if (record.has(key) && record.get(key).getAsString().equals("" + unique)) return record;
        return null;
    }
}
