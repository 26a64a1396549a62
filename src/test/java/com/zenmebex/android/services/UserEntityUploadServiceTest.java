/*
 * Robolectric tests of the service that uploads locally changed records to the TestSupport server.
 * Rows are inserted into the providers with a dirty_at time and queued in the upload resources
 * table. Queuing happens either through UploadManager.findUpdateUpload, whose scheduled alarm
 * intent runScheduled replays, or through queue, followed by run, which calls onHandleIntent on
 * the test thread. Each test then checks the server's records, the local rows and the queue. A
 * sent record takes the server's id as its _id and loses dirty_at; a failed one stays queued. The
 * per-instance unique number keys every record so earlier runs don't match.
 */
package com.zenmebex.android.services;

import static com.zenmebex.android.TestSupport.insert;
import static com.zenmebex.android.TestSupport.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.zenmebex.android.TestSupport;
import com.zenmebex.android.data.providers.*;
import com.zenmebex.android.util.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserEntityUploadServiceTest {
    /**
     * One timestamp used as dirty_at, upload_at and completion time. Some assertions expect it
     * back unchanged.
     */
    static final String AT = "2030-01-01T00:00:00Z";
    Context app = RuntimeEnvironment.getApplication();
    Uri uploads = UploadResourcesProvider.getContentUri(1);
    UploadManager manager = new UploadManager(app, 1);
    /**
     * Differs per test instance, so find matches only records made by this test.
     */
    long unique = System.nanoTime() % 1000000000L;

    @Test
    public void queuedSurveyResponseIsPostedAndTheAnswerStored() throws Exception {
        Uri responses = EventSurveyResponseProvider.getContentUri(1);
        // A dirty response for survey 12 whose event id is the unique number.
        long local = insert(responses, "survey_id", 12, "event_id", unique, "dirty_at", AT);
        insert(EventSurveyAnswerProvider.getContentUri(1), "survey_id", 12, "event_id", unique, "survey_question_id", 7, "answer", "yes " + unique);
        // Queues the response under meta "12||unique", its survey and event ids, which also
        // schedules the alarm that runScheduled replays.
        manager.findUpdateUpload(local, 0, "12||" + unique, "survey_responses");
        runScheduled();

        // The response is found by its event id. Its answers travel nested in survey_answers.
        JsonObject sent = find("survey_responses", "event_id");
        assertEquals("yes " + unique, sent.getAsJsonArray("survey_answers").get(0).getAsJsonObject().get("answer").getAsString());
        // The local row now carries the server's id as _id and has no dirty_at.
        assertEquals(sent.get("id").getAsString() + "/null", rows(responses, "_id,dirty_at", "id = ?", local));
        // A single queue row is left, and its upload_at is cleared.
        assertEquals("null", rows(uploads, "upload_at", null));
    }

    @Test
    public void identifiedVisitorsQueuedRecordsOfTheOtherTypesAreSentAndGetTheirServerIds() throws Exception {
        // Gives the visitor a token. The last test shows that a check-in without one ends the run.
        TestSupport.identify("Uploader");
        File logo = new File(app.getFilesDir(), "logo.jpg");
        FileOutputStream out = new FileOutputStream(logo);
        // An 8x8 JPEG on disk gives the contact's logo Uri a real file whose bytes the server must
        // receive.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Uri contacts = ContactProvider.getContentUri(1), events = PersonalEventProvider.getContentUri(1), notes = NoteProvider.getContentUri(1),
                tasks = CompletedTaskProvider.getContentUri(1), messages = MessageProvider.getContentUri(1),
                favorites = FavoriteResourceProvider.getExhibitorsContentUri(1), checkIns = CheckInProvider.getContentUri(1);
        long contact = insert(contacts, "uuid", unique, "first_name", "Ann", "logo_image_url", Uri.fromFile(logo), "dirty_at", AT);
        manager.findUpdateUpload(contact, 0, "" + unique, "contacts");
        long event = insert(events, "uuid", unique, "name", "Lunch", "dirty_at", AT);
        manager.findUpdateUpload(event, 0, "" + unique, "personal_events");
        long note = insert(notes, "path", unique, "title", "Booth", "text", "Ask for a demo", "dirty_at", AT);
        manager.findUpdateUpload(note, 0, "" + unique, "notes");
        long task = insert(tasks, "task_id", unique, "completed_at", AT, "dirty_at", AT);
        manager.findUpdateUpload(task, 0, "" + unique, "completed_tasks");
        long message = insert(messages, "subject", "Welcome", "dirty_at", AT);
        // Marks message unique as removed in its views. This entry is queued with unique as entity
        // id, and the server record is later found by id = unique.
        insert(MessageProvider.getViewsUri(1, unique), "message_id", unique, "removed_at", AT);
        manager.findUpdateUpload(message, unique, "" + unique, "message_states");
        long favorite = insert(favorites, "entity_id", unique, "dirty_at", AT);
        manager.findUpdateUpload(favorite, 0, "" + unique, "favorited_exhibitors");
        long checkIn = insert(checkIns, "kind", "event", "resource_id", unique, "checked_in_at", AT, "dirty_at", AT);
        manager.findUpdateUpload(checkIn, 0, "" + unique, "event_check_ins");
        runScheduled();

        assertSent(contacts, contact, "contacts", "uuid");
        assertSent(events, event, "personal_events", "uuid");
        assertSent(notes, note, "notes", "path");
        assertSent(tasks, task, "completed_tasks", "task_id");
        assertSent(messages, message, "messages", "id");
        assertEquals(AT, find("messages", "id").get("removed_at").getAsString());
        // The favorite is found on the server by exhibitor_id, its local entity_id. All favorite
        // exhibitor rows are read, since this test made only one.
        assertEquals(find("favorited_exhibitors", "exhibitor_id").get("id").getAsString() + "/null", rows(favorites, "_id,dirty_at", null));
        assertSent(checkIns, checkIn, "check_ins", "resource_id");
        // No queue row may still hold an upload_at once every record has been sent.
        assertEquals("", rows(uploads, "id", "upload_at IS NOT NULL"));
        // The server answers with a URL for the uploaded logo, and the bytes fetched from it must
        // equal the local file.
        URL logoUrl = new URL(find("contacts", "uuid").get("logo_image_url").getAsString());
        assertArrayEquals(Files.readAllBytes(logo.toPath()), logoUrl.openStream().readAllBytes());

        // Second round: the event is changed and queued again, this time with its server id as
        // entity id. The server record must then keep its id and take the new name.
        String eventId = find("personal_events", "uuid").get("id").getAsString();
        app.getContentResolver().update(events, TestSupport.values("name", "Dinner", "dirty_at", AT), "id = ?", new String[] { "" + event });
        manager.findUpdateUpload(event, Long.parseLong(eventId), "" + unique, "personal_events");
        runScheduled();
        JsonObject updated = find("personal_events", "uuid");
        assertEquals(eventId + "/Dinner", updated.get("id").getAsString() + "/" + updated.get("name").getAsString());
        assertSent(events, event, "personal_events", "uuid");
    }

    @Test
    public void arrayAnswerReplacesTheRowsOfThatKind() throws Exception {
        Uri events = FavoriteResourceProvider.getEventsContentUri(1), exhibitors = FavoriteResourceProvider.getExhibitorsContentUri(1);
        long local = insert(events, "entity_id", unique, "dirty_at", AT);
        insert(events, "entity_id", unique + 1);
        insert(exhibitors, "entity_id", unique);
        // Queued directly, so no alarm exists, and run is used instead of runScheduled.
        queue("favorited_events", "" + unique, local, 0, AT);
        run();

        // The sent favorite keeps only the server's id. The other event favorite, which was never
        // queued, is gone, while the exhibitor favorite with the same entity id stays.
        assertEquals(find("favorited_events", "event_id").get("id").getAsString() + "/" + unique, rows(events, "_id,entity_id", null));
        assertEquals("" + unique, rows(exhibitors, "entity_id", null));
    }

    @Test
    public void failedAnswerKeepsTheRowQueuedWithItsEntityIdAndAContactWithoutItsRowIsStillSent() throws Exception {
        long local = insert(EventSurveyResponseProvider.getContentUri(1), "survey_id", 12, "event_id", unique, "dirty_at", AT);
        // This entry is expected to fail, and it must stay queued with its upload_at and entity id
        // unchanged.
        queue("survey_responses", "12||" + unique, local, 999999999, AT);
        // Local id 0: no contact row exists, yet the entry is expected to be processed.
        queue("contacts", "" + unique, 0, 0, "2030-01-02T00:00:00Z");
        run();

        // Two queue rows remain: the failed response, unchanged, and the contact entry, whose
        // upload_at is now cleared.
        assertEquals(AT + "/999999999, null/0", rows(uploads, "upload_at,resource_entity_id", null));
    }

    @Test
    public void checkInWithoutTokenEndsTheRunAndUnknownTypeThrows() throws Exception {
        long local = insert(CheckInProvider.getContentUri(1), "kind", "event", "resource_id", unique, "checked_in_at", AT);
        queue("event_check_ins", "" + unique, local, 0, "2030-01-02T00:00:00Z");
        queue("notes", "" + unique, 0, 0, AT);
        run();

        // Neither entry was handled: both keep their upload_at, and the note, queued after the
        // check-in, never reaches the server.
        assertEquals("", rows(uploads, "id", "upload_at IS NULL"));
        assertNull(find("notes", "path"));

        // An unknown resource type is expected to make the pass throw IllegalArgumentException,
        // which run lets through to the test.
        queue("unknown_things", "1", 0, 0, "2030-01-03T00:00:00Z");
        try {
            run();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** Starts the upload service with the intent that UploadManager scheduled, and waits until it stops. */
    void runScheduled() throws Exception {
        TestSupport.server();
        // Robolectric doesn't fire alarms itself, so the service intent saved in the alarm's
        // PendingIntent is taken out and started by hand.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        final UserEntityUploadService service = Robolectric.buildService(UserEntityUploadService.class,
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent()).create().startCommand(0, 1).get();
        // The pass is over once the service has stopped itself.
        TestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * Runs one upload pass synchronously with a null intent, with no alarm needed. Any exception
     * from the pass reaches the caller.
     */
    void run() {
        TestSupport.server();
        Robolectric.buildService(UserEntityUploadService.class).create().get().onHandleIntent(null);
    }

    /**
     * Adds a queue row directly with a chosen upload_at, entity id and local id. Tests use it to
     * set up cases findUpdateUpload doesn't make, such as a missing local row or an unknown type.
     */
    void queue(String type, String meta, long localId, long entityId, String uploadAt) {
        insert(uploads, "resource_type", type, "resource_meta", meta, "resource_local_id", localId, "resource_entity_id", entityId, "upload_at", uploadAt);
    }

    /**
     * Passes when the local row's _id equals the server record's id and its dirty_at is null. The
     * resource name serves as the failure message.
     */
    void assertSent(Uri uri, long local, String resource, String key) {
        assertEquals(resource, find(resource, key).get("id").getAsString() + "/null", rows(uri, "_id,dirty_at", "id = ?", local));
    }

    /**
     * Returns the first server record of the resource whose key, read as a string, equals unique.
     * Records without the key are skipped, and the result is null when none matches.
     */
    JsonObject find(String resource, String key) {
        for (JsonObject record : TestSupport.server().records(1, resource))
            if (record.has(key) && record.get(key).getAsString().equals("" + unique)) return record;
        return null;
    }
}
