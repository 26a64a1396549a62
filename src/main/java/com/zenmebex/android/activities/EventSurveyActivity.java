/*
 * Shows one survey's questions, optionally tied to an event, records the user's answers in an
 * in-memory map, and on submit writes them through content providers and schedules an upload.
 * onCreate starts two loaders: loader 0 reads the survey name for the title, and loader 1 feeds
 * question rows, each with an answer column, into SurveyQuestionCursorAdapter. For each row,
 * bindView shows one of four widgets, seeds it from restored or stored answers, and puts every
 * change into the adapter's AnswerMap. On submit, the listener first finds or creates the response
 * row, then splits the answers into updates and inserts, and schedules UserEntityUploadService
 * fifteen seconds later.
 */
package com.zenmebex.android.activities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.loaders.CursorAdapterLoader;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.EventSurveyAnswerProvider;
import com.zenmebex.android.data.providers.EventSurveyResponseProvider;
import com.zenmebex.android.data.providers.SurveyProvider;
import com.zenmebex.android.data.providers.SurveyQuestionProvider;
import com.zenmebex.android.services.Scheduler;
import com.zenmebex.android.services.UserEntityUploadService;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.SimpleTextWatcher;
import com.zenmebex.android.util.UploadManager;
import com.zenmebex.android.widget.StaticListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EventSurveyActivity extends FeatureActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Answers restored from saved state, keyed by question id; null on a fresh start. bindView
     * prefers them over the answer read from the cursor.
     */
    Bundle currentAnswers;
    /**
     * Zero when the extra is absent; a non-positive event id is treated everywhere below as "no
     * event" and stored as a NULL event_id.
     */
    private long eventId;
    private long surveyId;
    SurveyQuestionListLoader surveyQuestionListLoader;
    /**
     * Bound to the active gathering's id; used only when a response is submitted.
     */
    UploadManager uploadManager;

    public EventSurveyActivity() {
        super("events", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_survey_view);
        eventId = getIntent().getLongExtra("event_id", 0);
        surveyId = getIntent().getLongExtra("survey_id", 0);
        // Built before the submit button is wired, so it is ready whenever a click arrives.
        uploadManager = new UploadManager(this, getActiveGathering().getId());

        StaticListView surveyQuestionListView = (StaticListView) findViewById(R.id.survey_question_list);
        surveyQuestionListLoader = new SurveyQuestionListLoader(this, eventId);
        surveyQuestionListView.setAdapter(surveyQuestionListLoader.getAdapter());
        // The cast holds because createAdapter in SurveyQuestionListLoader always returns a
        // SurveyQuestionCursorAdapter.
        findViewById(R.id.submit_button).setOnClickListener(
                new SurveyResponseSubmissionListener((SurveyQuestionCursorAdapter) surveyQuestionListLoader.getAdapter()));
        // Restored before the loaders start so that the first bindView calls can already see the
        // saved answers.
        if (savedInstanceState != null) {
            currentAnswers = savedInstanceState.getBundle("current_answers");
        }
        // Both loaders receive the intent extras as args, so survey_id is read from the same
        // extras the activity was started with.
        getSupportLoaderManager().initLoader(0, getIntent().getExtras(), this);
        getSupportLoaderManager().initLoader(1, getIntent().getExtras(),
                surveyQuestionListLoader);
    }

    @Override
    String getTrackingScreen() {
        return "surveys/edit";
    }

    @Override
    String getTrackingTitle() {
        return String.format("Survey - %s", getTitle());
    }

    @Override
    String getTrackingPath() {
        // For example, gathering 7 and survey 12 give "/apps/2054/gatherings/7/surveys/12".
        return String.format("/apps/%d/gatherings/%d/surveys/%d",
                2054,
                getActiveGathering().getId(), surveyId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live answer map rather than currentAnswers, so edits made since the last
        // restore survive another recreation.
        outState.putBundle("current_answers",
                ((SurveyQuestionCursorAdapter) surveyQuestionListLoader.getAdapter()).getAnswers().getBundle());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Column 1 is the name, which onLoadFinished uses as the title.
        String[] projection = { "_id", "name" };
        return new CursorLoader(this, SurveyProvider.getContentUri(getActiveGathering().getId(),
                args.getLong("survey_id")), projection, null, null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The title is set only when a row exists, but trackView runs either way; it runs after
        // setTitle so that getTrackingTitle includes the survey name.
        if (cursor.moveToFirst())
            setTitle(cursor.getString(1));
        trackView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Maps a question id to its answer text; a null value marks a selection the user returned to
     * the placeholder.
     */
    private class AnswerMap extends HashMap<String, String> {
        /**
         * Used for saved state; each entry is copied as a string, including null values.
         */
        public Bundle getBundle() {
            Bundle b = new Bundle();
            for (Map.Entry<String, String> e : entrySet())
                b.putString(e.getKey(), e.getValue());
            return b;
        }

        /**
         * Builds one row of values per entry. For example, eventId 5, surveyId 3 and entry
         * "12"→"yes" give survey_question_id "12", event_id 5, survey_id 3, answer "yes". The
         * question id stays a String, which the matching in createOrUpdateSurveyAnswers depends
         * on.
         */
        public List<ContentValues> toContentValues(long eventId, long surveyId) {
            List<ContentValues> answers = new ArrayList<ContentValues>(size());
            for (Map.Entry<String, String> e : entrySet()) {
                ContentValues v = new ContentValues(5);
                v.put("survey_question_id", e.getKey());
                if (eventId > 0)
                    v.put("event_id", eventId);
                else
                    v.putNull("event_id");
                v.put("survey_id", surveyId);
                v.put("answer", e.getValue());
                answers.add(v);
            }
            return answers;
        }
    }

    /**
     * Each list item holds all four question widgets; bindView hides them all and then shows the
     * one that matches the row's question_type.
     */
    private class SurveyQuestionCursorAdapter extends CursorAdapter {
        /**
         * Filled by restored answers and by the widget listeners. Those listeners can also fire
         * when a widget is seeded in code, so stored answers may enter the map too.
         */
        AnswerMap answers = new AnswerMap();

        public SurveyQuestionCursorAdapter(Context context) {
            // Starts with no cursor; the loader supplies one when it finishes.
            super(context, null, 0);
        }

        public AnswerMap getAnswers() {
            return answers;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CursorHelper c = new CursorHelper(cursor);
            final String questionId = c.getString("_id"),
                    questionName = c.getString("name"),
                    questionType = c.getString("question_type"),
                    questionData = c.getString("question_data");
            // Null when the question has no stored answer.
            String answer = c.getString("answer");
            View yesNoQuestion = view.findViewById(R.id.yes_no_question),
                    ratingQuestion = view.findViewById(R.id.rating_question),
                    commentQuestion = view.findViewById(R.id.comment_question),
                    choiceQuestion = view.findViewById(R.id.choice_question);
            // Views are reused, so a widget shown for an earlier row's type must be hidden again
            // here.
            yesNoQuestion.setVisibility(View.GONE);
            ratingQuestion.setVisibility(View.GONE);
            commentQuestion.setVisibility(View.GONE);
            choiceQuestion.setVisibility(View.GONE);
            // Answers restored from a saved instance take precedence over stored ones
            if (currentAnswers != null && currentAnswers.containsKey(questionId)) {
                answer = currentAnswers.getString(questionId);
                // Put into the map now, so a restored answer is submitted even if its widget never
                // reports a change.
                answers.put(questionId, answer);
            }
            // A type outside these four leaves every widget hidden, so the row shows nothing.
            switch (questionType) {
                case "yes-no":
                    setQuestionName(yesNoQuestion, questionName);
                    final Spinner yesNoSpinner = (Spinner) yesNoQuestion.findViewById(R.id.yes_no_spinner);
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                            EventSurveyActivity.this, R.array.yes_no_answers,
                            android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    yesNoSpinner.setAdapter(adapter);
                    // Selects position 1 for "yes" and 2 for any other stored answer, in line with
                    // the listener's rule that position 0 means no answer.
                    if (answer != null)
                        yesNoSpinner.setSelection(answer.equals("yes") ? 1 : 2);
                    yesNoSpinner
                            .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view,
                                        int position, long id) {
                                    // A position above 0 stores the item text in lower case. Going
                                    // back to 0 clears the answer only if one was recorded, and it
                                    // stores null rather than removing the key.
                                    if (position > 0)
                                        answers.put(questionId, ((String) parent
                                                .getItemAtPosition(position)).toLowerCase());
                                    else if (answers.containsKey(questionId))
                                        onNothingSelected(parent);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    answers.put(questionId, null);
                                }
                            });
                    yesNoQuestion.setVisibility(View.VISIBLE);
                    break;
                case "rating":
                    setQuestionName(ratingQuestion, questionName);
                    RatingBar ratingBar = (RatingBar) ratingQuestion.findViewById(R.id.survey_rating_bar);
                    // Parses the stored text, so "4" becomes a rating of 4.0.
                    if (answer != null)
                        ratingBar.setRating(Float.valueOf(answer));
                    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating,
                                boolean fromUser) {
                            // The rating is truncated to an integer string, so 3.5 is stored as
                            // "3".
                            answers.put(questionId, String.valueOf((int) rating));
                        }
                    });
                    ratingQuestion.setVisibility(View.VISIBLE);
                    break;
                case "comment":
                    setQuestionName(commentQuestion, questionName);
                    EditText commentField = (EditText) commentQuestion.findViewById(R.id.survey_comment_field);
                    if (answer != null)
                        commentField.setText(answer);
                    // Every text change overwrites the answer with the whole current text, so an
                    // emptied field records "".
                    commentField.addTextChangedListener(new SimpleTextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            answers.put(questionId, s.toString());
                        }
                    });
                    commentQuestion.setVisibility(View.VISIBLE);
                    break;
                case "choice":
                    setQuestionName(choiceQuestion, questionName);
                    Spinner spinner = (Spinner) choiceQuestion.findViewById(R.id.survey_choice_spinner);
                    // Splits on pipes and the spaces around them, so "Red | Green|Blue" gives Red,
                    // Green, Blue. The placeholder inserted at index 0 shifts each option up by
                    // one.
                    List<String> options = new ArrayList<String>(Arrays.asList(questionData
                            .split("\\s*\\|\\s*")));
                    options.add(0, getResources().getString(R.string.please_select));
                    ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String>(
                            EventSurveyActivity.this, android.R.layout.simple_spinner_item,
                            options);
                    choiceAdapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(choiceAdapter);
                    // Selects the option whose text equals the stored answer.
                    if (answer != null)
                        spinner.setSelection(options.indexOf(answer));
                    spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                long id) {
                            // Stores the chosen option's text, not its index; position 0 is the
                            // placeholder and clears a recorded answer.
                            if (position > 0)
                                answers.put(questionId,
                                        (String) parent.getItemAtPosition(position));
                            else if (answers.containsKey(questionId))
                                onNothingSelected(parent);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            answers.put(questionId, null);
                        }
                    });
                    choiceQuestion.setVisibility(View.VISIBLE);
                    break;
            }
        }

        private void setQuestionName(View questionView, String questionName) {
            ((TextView) questionView.findViewById(R.id.survey_question_label)).setText(questionName);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates the shared question item layout and binds it straight away with the current
            // row.
            View v = LayoutInflater.from(context).inflate(R.layout.survey_question_list_item,
                    parent, false);
            bindView(v, context, cursor);
            return v;
        }

    }

    /**
     * Loads the question rows for the event's answers URI, limited by the survey id from the
     * loader args.
     */
    private class SurveyQuestionListLoader extends CursorAdapterLoader {

        Bundle savedInstanceState;

        SurveyQuestionListLoader(Context context, long eventId) {
            initializeLoader(context, R.layout.survey_question_list_item,
                    SurveyQuestionProvider.getEventSurveyAnswersUri(
                            getActiveGathering().getId(), eventId));
        }

        @Override
        protected CursorAdapter createAdapter(Context context, int listItemResourceId) {
            return new SurveyQuestionCursorAdapter(context);
        }

        @Override
        protected String[] createProjection(Bundle args) {
            // The question's _id is aliased to plain _id, which CursorAdapter requires; sa.answer
            // supplies the answer bindView uses to seed each widget.
            return new String[] { "survey_questions._id as _id", "name",
                    "question_type", "question_data",
                    "sa.answer" };
        }

        @Override
        protected void prepareLoaderSelection(Bundle args, String[] projection,
                List<String> whereClauses, List<String> whereArgs) {
            // The survey id comes from the intent extras passed to initLoader.
            whereClauses.add("survey_questions.survey_id = ?");
            whereArgs.add(String.valueOf(args.getLong("survey_id")));
        }

        @Override
        protected String createSortOrder(Bundle args) {
            return "survey_questions.id";
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            super.onLoadFinished(loader, cursor);
            // Stops further deliveries after the first load, so later provider changes, such as
            // the writes made on submit, do not rebind rows while the user edits.
            loader.stopLoading();
        }
    }

    private class SurveyResponseSubmissionListener implements View.OnClickListener {

        SurveyQuestionCursorAdapter adapter;

        public SurveyResponseSubmissionListener(SurveyQuestionCursorAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // The adapter's live map, holding everything entered or restored so far.
            AnswerMap answers = adapter.getAnswers();
            // With no recorded answers nothing is written or scheduled, but the activity still
            // closes.
            if (answers.size() > 0) {
                // Reads the same extras as the activity's fields, with 0 when an extra is absent.
                long eventId = getIntent().getLongExtra("event_id", 0);
                long surveyId = getIntent().getLongExtra("survey_id", 0);
                // The response row is created or marked dirty before any answers are written.
                findOrCreateSurveyResponse(eventId, surveyId);
                createOrUpdateSurveyAnswers(eventId, surveyId, answers.toContentValues(eventId,
                        surveyId));
                // The upload service runs 15 seconds after submission, not at once.
                Scheduler.scheduleExecution(EventSurveyActivity.this, UserEntityUploadService.class,
                        15, TimeUnit.SECONDS);
            }
            onBackPressed();
        }

        void createOrUpdateSurveyAnswers(long eventId, long surveyId,
                Collection<ContentValues> surveyAnswerValues) {
            Uri surveyAnswersUri = EventSurveyAnswerProvider.getContentUri(getActiveGathering()
                    .getId());
            // creates starts with every answer; each one matched to an existing row moves to
            // updates below.
            ArrayList<ContentValues> creates = new ArrayList<ContentValues>(surveyAnswerValues),
                    updates = new ArrayList<ContentValues>();
            Cursor surveyAnswers;
            // The query branches the same way toContentValues does: a real event id is matched,
            // otherwise event_id must be NULL.
            if (eventId > 0)
                surveyAnswers = getContentResolver().query(
                        surveyAnswersUri,
                        new String[] { "id", "survey_question_id" },
                        "survey_id = ? AND event_id = ?",
                        new String[] { String.valueOf(surveyId), String.valueOf(eventId) },
                        null);
            else
                surveyAnswers = getContentResolver().query(surveyAnswersUri,
                        new String[] { "id", "survey_question_id"
                        },
                        "survey_id = ? AND event_id IS NULL",
                        new String[] { String.valueOf(surveyId) }, null);
            // For each stored answer row, any new values with the same question id get that row's
            // id and are queued as updates. For example, a stored row (id 40, question "12") and a
            // new answer for "12" make an update with id 40, while an answer for "13" with no row
            // stays a create. Both sides are strings, so equals compares the question ids as text.
            for (int row = 0; row < surveyAnswers.getCount(); row++) {
                surveyAnswers.moveToPosition(row);
                String questionId = surveyAnswers.getString(1);
                for (ContentValues values : surveyAnswerValues) {
                    if (values.get("survey_question_id").equals(questionId)) {
                        values.put("id", surveyAnswers.getInt(0));
                        updates.add(values);
                    }
                }
            }
            surveyAnswers.close();
            // updates holds the same ContentValues objects, so removeAll takes each matched answer
            // out of creates, leaving only new ones.
            creates.removeAll(updates);
            updateRecords(surveyAnswersUri, updates);
            createRecords(surveyAnswersUri, creates);
        }

        void findOrCreateSurveyResponse(long eventId, long surveyId) {
            // surveyResponseId comes from the "id" column (index 0) and id from "_id" (index 1);
            // both stay 0 when no response row exists.
            long id = 0, surveyResponseId = 0;
            Cursor result;
            if (eventId > 0)
                result = getContentResolver().query(
                        EventSurveyResponseProvider.getContentUri(getActiveGathering().getId()),
                        new String[] { "id", "_id" },
                        "survey_id = ? AND event_id = ?",
                        new String[] { String.valueOf(surveyId), String.valueOf(eventId) },
                        null);
            else
                result = getContentResolver().query(
                        EventSurveyResponseProvider.getContentUri(getActiveGathering().getId()),
                        new String[] { "id", "_id" },
                        "survey_id = ? AND event_id IS NULL",
                        new String[] { String.valueOf(surveyId) }, null);
            // Only the first matching response row is used.
            if (result != null && result.moveToFirst()) {
                surveyResponseId = result.getLong(0);
                id = result.getLong(1);
            }
            if (result != null)
                result.close();
            // dirty_at is written on every submit, in the server date format, whether the row is
            // updated or inserted.
            String currentDate = DateFormats.getServerFormat().format(new Date());
            ContentValues v = new ContentValues();
            v.put("dirty_at", currentDate);
            // An existing response only has its dirty_at refreshed; its event and survey ids are
            // left unchanged.
            if (surveyResponseId > 0)
                getContentResolver().update(
                        EventSurveyResponseProvider.getContentUri(getActiveGathering().getId()),
                        v, "id = ?",
                        new String[] { String.valueOf(surveyResponseId) });
            else {
                if (eventId > 0)
                    v.put("event_id", eventId);
                else
                    v.putNull("event_id");
                v.put("survey_id", surveyId);
                Uri providerResult = getContentResolver().insert(
                        EventSurveyResponseProvider.getContentUri(getActiveGathering().getId()), v);
                // The new row's id is taken from the end of the URI returned by the insert.
                surveyResponseId = ContentUris.parseId(providerResult);
                // Notifies observers of the event's URI that a response now exists; the current
                // eventId is used, even when it is 0.
                getContentResolver().notifyChange(
                        EventProvider.getContentUri(getActiveGathering().getId(), eventId),
                        null);
            }
            // Upload key in the form "<surveyId>||<eventId>", with "null" for missing ids
            String resourceMeta = String.valueOf(surveyId > 0 ? surveyId : null) + "||"
                    + String.valueOf(eventId > 0 ? eventId : null);
            // Example key: survey 3 with no event gives "3||null". The upload found for this key
            // and type is then updated or created with the response's two ids.
            long uploadId = uploadManager.findUpload(resourceMeta,
                    "survey_responses");
            uploadManager.updateOrCreateUpload(uploadId, surveyResponseId, id, resourceMeta,
                    "survey_responses");
        }

        /**
         * Sends all new answers in a single bulkInsert.
         */
        void createRecords(Uri uri, Collection<ContentValues> values) {
            ContentValues[] contentValues = new ContentValues[values.size()];
            values.toArray(contentValues);
            getContentResolver().bulkInsert(uri, contentValues);
        }

        /**
         * Passes a null selection, so each update relies on the values it carries, including the
         * id set in createOrUpdateSurveyAnswers.
         */
        void updateRecords(Uri uri, ArrayList<ContentValues> values) {
            for (ContentValues contentValues : values)
                getContentResolver().update(uri, contentValues, null, null);
        }
    }
}
