/*
 * Robolectric tests of the survey response and answer content providers, used through the
 * application's ContentResolver. The tests check four rules: a response whose survey and event
 * pair already exists is dropped on insert; deleting all responses spares dirty rows and the
 * answers of kept responses; deleting one response by id removes only its own answers; an answer
 * update needs the row id. Rows are read back through TestSupport.rows as slash-joined text, one
 * entry per row, and compared as strings.
 */
package com.zenmebex.android.data.providers;

import static com.zenmebex.android.TestSupport.rows;
import static com.zenmebex.android.TestSupport.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventSurveyProvidersTest {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    Uri responses = EventSurveyResponseProvider.getContentUri(1);
    Uri answers = EventSurveyAnswerProvider.getContentUri(1);

    @Test
    public void responseInsertDropsAnExistingSurveyAndEventPair() {
        // A new pair returns a row Uri with a positive id. Inserting the same pair again returns
        // id 0, and no row is added.
        assertTrue(ContentUris.parseId(resolver.insert(responses, response(5, 7L, null))) > 0);
        assertEquals(0, ContentUris.parseId(resolver.insert(responses, response(5, 7L, null))));
        // A null event id makes a different pair from 5/7, so this one is added.
        assertTrue(ContentUris.parseId(resolver.insert(responses, response(5, null, null))) > 0);
        // Event id 0 is expected to clash with the stored null event id, so this insert is dropped
        // and no 5/0 row appears.
        assertEquals(0, ContentUris.parseId(resolver.insert(responses, response(5, 0L, null))));
        // bulkInsert counts only the rows it added: 5/7 already exists, so only 6/7 counts.
        assertEquals(1, resolver.bulkInsert(responses,
                new ContentValues[] { response(5, 7L, null), response(6, 7L, null) }));
        assertEquals("5/7, 5/null, 6/7", rows(responses, "survey_id,event_id", null));
    }

    @Test
    public void responseDeleteKeepsDirtyRowsAndTheirAnswersAndOneResponseTakesOnlyItsOwn() {
        // Only this response is dirty.
        resolver.insert(responses, response(5, 7L, "2015-01-01T00:00:00Z"));
        resolver.insert(responses, response(6, 7L, null));
        resolver.insert(responses, response(8, null, null));
        ContentValues single = response(9, 7L, null);
        // The explicit _id lets the single delete below address this row as responses/90.
        single.put("_id", 90);
        resolver.insert(responses, single);
        resolver.bulkInsert(answers, new ContentValues[] { answer(5, 7L, "a"), answer(6, 7L, "b"),
                answer(8, null, "c"), answer(8, 7L, "d"), answer(9, 7L, "e") });
        // Removes response 9/7 and only its answer e.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(responses, "90"), null, null));
        assertEquals("5/a, 6/b, 8/c, 8/d", rows(answers, "survey_id,answer", null));
        // Deleting everything removes 6/7 and 8/null but keeps the dirty 5/7, so 2 rows. Answers b
        // and c go with their responses. Answer a stays with its kept response, and answer d
        // (survey 8, event 7) stays because no response 8/7 existed.
        assertEquals(2, resolver.delete(responses, null, null));
        assertEquals("5/7", rows(responses, "survey_id,event_id", null));
        assertEquals("5/a, 8/d", rows(answers, "survey_id,answer", null));
    }

    @Test
    public void answerUpdateNeedsTheRowId() {
        long id = ContentUris.parseId(resolver.insert(answers, answer(5, 7L, "old")));
        resolver.insert(answers, answer(5, 7L, "other"));
        try {
            // Without an id among the values, update is expected to throw
            // UnsupportedOperationException.
            resolver.update(answers, answer(5, 7L, "new"), null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        ContentValues v = answer(5, 7L, "new");
        // With the row id set, only that row changes, even though the selection names the other
        // row's answer. The result is 5/new and 5/other.
        v.put("id", id);
        assertEquals(1, resolver.update(answers, v, "answer = ?", new String[] { "other" }));
        assertEquals("5/new, 5/other", rows(answers, "survey_id,answer", null));
    }

    ContentValues response(long surveyId, Long eventId, String dirtyAt) {
        return values("survey_id", surveyId, "event_id", eventId, "dirty_at", dirtyAt);
    }

    /**
     * Every answer uses question 11, so answers differ only by survey, event and text.
     */
    ContentValues answer(long surveyId, Long eventId, String answer) {
        return values("survey_id", surveyId, "event_id", eventId, "survey_question_id", 11, "answer", answer);
    }
}
