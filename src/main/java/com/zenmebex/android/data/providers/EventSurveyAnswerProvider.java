/*
 * Content provider for the survey answers of a gathering. Only the collection URI is registered,
 * and updates on it target a single row whose id comes from the values rather than from the
 * selection.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

public class EventSurveyAnswerProvider extends AbstractProvider {

	public static String AUTHORITY = "com.ibm.gatherdigtal.analyticssales2015.EventSurveyAnswerProvider";
	public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Code 1 matches paths such as gatherings/7/event_survey_answers; no per-row path is
		// registered.
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/event_survey_answers", 1);
	}

	public static Uri getContentUri(long gatheringId) {
		return Uri.parse("content://" + AUTHORITY + "/gatherings/"
				+ gatheringId + "/event_survey_answers");
	}

	@Override
	UriMatcher getUriMatcher() {
		return URI_MATCHER;
	}

	@Override
	String getPrimaryTableName() {
		return "event_survey_answers";
	}

	@Override
	int update(int matcherCode, Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		int updateCount = 0;
		// For code 1 the caller's selection and arguments are ignored. The values still contain
		// id, so id is also written back unchanged as a column.
		if (matcherCode == 1) {
			Long recordId = values.getAsLong("id");

			if (recordId == null) {
				throw new UnsupportedOperationException(
						"values must contain the record id (id) to do updates");
			}

			updateCount = getDatabase(getGatheringId(uri)).update(
					getPrimaryTableName(), values, "id = ?",
					new String[] { String.valueOf(recordId) });
		} else {
			// All other codes fall back to the shared update behaviour.
			updateCount = super.update(matcherCode, uri, values, selection,
					selectionArgs);
		}
		return updateCount;
	}

}
