/*
 * Content provider for the survey responses of a gathering, with one row per survey and event
 * pair. Inserts drop any incoming row whose pair is already stored. Deletes touch only rows whose
 * dirty_at is null, and they first delete the answers that belong to each of those rows through
 * the answer provider.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EventSurveyResponseProvider extends AbstractProvider {

	public static String AUTHORITY = "com.ibm.gatherdigtal.analyticssales2015.EventSurveyResponseProvider";
	public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Code 1 is the collection for one gathering, and code 2 adds a trailing row id.
		URI_MATCHER.addURI(AUTHORITY,
				"gatherings/#/event_survey_responses", 1);
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/event_survey_responses/#", 2);
	}

	public static Uri getContentUri(long gatheringId) {
		return Uri.parse("content://" + AUTHORITY + "/gatherings/"
				+ gatheringId + "/event_survey_responses");
	}

	@Override
	UriMatcher getUriMatcher() {
		return URI_MATCHER;
	}

	@Override
	String getPrimaryTableName() {
		return "event_survey_responses";
	}

	@Override
	long insert(int matcherCode, Uri uri, ContentValues values) {
		// Returns 0 without inserting when the pair already exists.
		ContentValues[] newResources = excludeExistingResources(uri,
				new ContentValues[] { values });
		return newResources.length > 0 ? super.insert(matcherCode, uri,
				newResources[0]) : 0;
	}

	@Override
	int bulkInsert(int matcherCode, Uri uri, ContentValues[] allValues) {
		// Returns 0 when every incoming row is already stored; otherwise only the new rows are
		// passed on.
		ContentValues[] newResources = excludeExistingResources(uri,
				allValues);
		return newResources.length > 0 ? super.bulkInsert(matcherCode,
				uri, newResources) : 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Rows with dirty_at set are never deleted. A caller selection is joined with AND; for
		// example, "survey_id = ?" becomes "survey_id = ? AND dirty_at IS NULL".
		String notDirtySelection = "dirty_at IS NULL";
		if (!TextUtils.isEmpty(selection)) {
			notDirtySelection = selection + " AND " + notDirtySelection;
		}

		String[] projection = new String[] { "survey_id", "event_id" };
		// Only the answers of the responses that are about to be deleted go, so the query takes
		// the same URI and selection as the delete
		Cursor cursor = getContext().getContentResolver().query(uri,
				projection, notDirtySelection, selectionArgs, null);

		while (cursor.moveToNext()) {
			String surveyId = cursor.getString(0);
			String eventId = cursor.getString(1);

			Uri uriAnswer = EventSurveyAnswerProvider
					.getContentUri(getGatheringId(uri));
			// SQL "= ?" never matches NULL, so responses without an event need the IS NULL form to
			// reach their answers.
			if (eventId != null) {
				getContext().getContentResolver().delete(uriAnswer,
						"survey_id = ? AND event_id = ?",
						new String[] { surveyId, eventId });
			} else {
				getContext().getContentResolver().delete(
						uriAnswer,
						"survey_id = ? AND event_id IS NULL",
						new String[] { surveyId });
			}
		}
		cursor.close();

		// The same combined selection is used here, so the deleted responses are exactly those
		// whose answers were removed above.
		return super.delete(uri, notDirtySelection, selectionArgs);
	}

	/**
	 * Loads every stored pair for the URI and returns the incoming rows that match none of them,
	 * in their original order. Stored rows with a non-positive survey_id are not compared.
	 */
	private ContentValues[] excludeExistingResources(Uri uri,
			ContentValues[] allValues) {
		ArrayList<ContentValues> allResources = new ArrayList<ContentValues>();
		Cursor cursor = getContext().getContentResolver().query(uri,
				new String[] { "survey_id", "event_id" }, null, null, null);
		while (cursor.moveToNext()) {
			long surveyId = cursor.getLong(0);
			if (surveyId > 0) {
				ContentValues cv = new ContentValues(2);
				cv.put("survey_id", surveyId);

				// A missing or non-positive event_id is normalised to 0 so that it can be compared
				// with incoming rows that have no event.
				if (cursor.getLong(1) > 0) {
					cv.put("event_id", cursor.getLong(1));
				} else {
					cv.put("event_id", 0);
				}

				allResources.add(cv);
			}
		}
		cursor.close();

		// The cloned array is used so that matches can be nulled without touching allValues; the
		// nulls are compacted away below.
		ContentValues[] remaining = allValues.clone();
		for (int i = 0; i < allValues.length; i++) {
			for (ContentValues resource : allResources) {
				long surveyId = resource.getAsLong("survey_id");
				long eventId = resource.getAsLong("event_id");
				long eId = 0;

				// An absent or null event_id counts as 0. For example, an incoming row with
				// survey_id 4 and no event is dropped when the stored pair is (4, null).
				if (allValues[i].containsKey("event_id")
						&& allValues[i].get("event_id") != null) {
					eId = allValues[i].getAsLong("event_id");
				}

				// Only stored rows are compared, so two identical incoming rows both survive.
				if (surveyId == allValues[i].getAsLong("survey_id")
						&& eventId == eId) {
					remaining[i] = null;
				}
			}
		}

		List<ContentValues> cvList = new ArrayList<ContentValues>();
		for (ContentValues cv : remaining) {
			if (cv != null)
				cvList.add(cv);
		}

		return cvList.toArray(new ContentValues[cvList.size()]);
	}

}
