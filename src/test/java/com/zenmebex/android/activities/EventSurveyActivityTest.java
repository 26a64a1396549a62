/*
 * Runs the event survey screen for event 7 and survey 5 and checks what it writes. Before each
 * test a survey with one question of each type is inserted. One test submits with nothing answered
 * and expects no rows and no alarm; the other answers all four questions, submits, reopens, edits
 * one answer and submits again. open() has to poll because the questions and the title load off
 * the main looper. assertStored reads back the answer rows, the response row and the upload queue
 * row together.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestSupport.insert;
import static com.zenmebex.android.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.zenmebex.android.R;
import com.zenmebex.android.TestSupport;
import com.zenmebex.android.data.providers.*;
import com.zenmebex.android.services.UserEntityUploadService;
import com.zenmebex.android.widget.StaticListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EventSurveyActivityTest {
    /**
     * Built with the same argument 1 as every insert in this class; assertStored and the empty
     * checks read these three URIs.
     */
    Uri answers = EventSurveyAnswerProvider.getContentUri(1);
    Uri responses = EventSurveyResponseProvider.getContentUri(1);
    Uri uploads = UploadResourcesProvider.getContentUri(1);

    /**
     * Runs before each test, so both start from survey 5 with questions 11 to 14. The ids are
     * fixed so the expected strings can name them.
     */
    @Before
    public void insertSurvey() {
        insert(SurveyProvider.getContentUri(1), "_id", 5, "name", "Session feedback");
        // Question i gets types[i], so 11 is yes-no, 12 rating, 13 comment and 14 choice.
        // Splitting "Red | Green|Blue" at '|' gives "Red ", " Green" and "Blue"; the stored answer
        // "Green" shows the spaces are trimmed.
        String[] types = { "yes-no", "rating", "comment", "choice" };
        for (int i = 0; i < 4; i++)
            insert(SurveyQuestionProvider.getContentUri(1), "_id", 11 + i, "survey_id", 5, "name", "Question " + i,
                    "question_type", types[i], "question_data", "Red | Green|Blue");
    }

    @Test
    public void closesWithoutWritingWhenNothingIsAnswered() throws Exception {
        StaticListView list = open();
        // Lets work the screen posted to the main looper run before the click.
        shadowOf(list.getContext().getMainLooper()).idle();
        list.getRootView().findViewById(R.id.submit_button).performClick();
        assertTrue(((EventSurveyActivity) list.getContext()).isFinishing());
        // An empty string from rows means no row matched, so nothing was written.
        assertEquals("", rows(responses, "id", null));
        assertEquals("", rows(answers, "id", null));
        // No scheduled alarm means no upload was queued for an empty submit.
        assertNull(shadowOf(list.getContext().getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void submitsAnswersAndShowsThemWhenOpenedAgain() throws Exception {
        StaticListView list = open();
        ((Spinner) list.getChildAt(0).findViewById(R.id.yes_no_spinner)).setSelection(2);
        ((RatingBar) list.getChildAt(1).findViewById(R.id.survey_rating_bar)).setRating(4);
        ((EditText) list.getChildAt(2).findViewById(R.id.survey_comment_field)).setText("Loud room");
        ((Spinner) list.getChildAt(3).findViewById(R.id.survey_choice_spinner)).setSelection(2);
        // Lets the widgets' changes reach the screen before submitting.
        shadowOf(list.getContext().getMainLooper()).idle();
        list.getRootView().findViewById(R.id.submit_button).performClick();

        // Spinner position 2 is stored as "no" and as "Green", the second option, so both spinners
        // have one entry ahead of their options.
        assertStored("11/no, 12/4, 13/Loud room, 14/Green");
        AlarmManager alarms = list.getContext().getSystemService(AlarmManager.class);
        // The alarm's PendingIntent is unwrapped to the intent it would send, to check that it
        // starts the upload service.
        Intent service = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(UserEntityUploadService.class.getName(), service.getComponent().getClassName());

        // A fresh activity must load the stored answers back into the widgets instead of starting
        // blank.
        list = open();
        assertEquals(2, ((Spinner) list.getChildAt(0).findViewById(R.id.yes_no_spinner)).getSelectedItemPosition());
        assertEquals(4f, ((RatingBar) list.getChildAt(1).findViewById(R.id.survey_rating_bar)).getRating(), 0);
        EditText comment = (EditText) list.getChildAt(2).findViewById(R.id.survey_comment_field);
        assertEquals("Loud room", comment.getText().toString());
        assertEquals(2, ((Spinner) list.getChildAt(3).findViewById(R.id.survey_choice_spinner)).getSelectedItemPosition());
        comment.setText("Quiet room");
        // Resubmitting must update rows in place. rows joins every matching row, so a second
        // answer, response or upload row would show up in assertStored.
        list.getRootView().findViewById(R.id.submit_button).performClick();
        assertStored("11/no, 12/4, 13/Quiet room, 14/Green");
    }

    /**
     * Opens the screen the way an event page would, with both ids as long extras, and returns its
     * question list once it is filled.
     */
    StaticListView open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventSurveyActivity.class)
                .putExtra("event_id", 7L).putExtra("survey_id", 5L);
        final EventSurveyActivity activity = Robolectric.buildActivity(EventSurveyActivity.class, intent)
                .setup().get();
        final StaticListView list = (StaticListView) activity.findViewById(R.id.survey_question_list);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the four question rows and the survey name arrive
                // separately.
                return list.getChildCount() == 4
                        && "Session feedback".equals(activity.getSupportActionBar().getTitle());
            }
        });
        return list;
    }

    void assertStored(String answered) {
        assertEquals(answered, rows(answers, "survey_question_id,answer", null));
        // The third column is the SQL expression "dirty_at IS NOT NULL", which reads as 1 when the
        // response is marked for upload.
        assertEquals("5/7/1", rows(responses, "survey_id,event_id,dirty_at IS NOT NULL", null));
        // One queue row whose meta holds survey 5 and event 7.
        assertEquals("survey_responses/5||7", rows(uploads, "resource_type,resource_meta", null));
    }

}
