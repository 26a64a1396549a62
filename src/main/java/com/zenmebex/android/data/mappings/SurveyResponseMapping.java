/*
 * Ties survey-response records read from the server's JSON to EventSurveyResponseProvider's URI
 * for a gathering. SurveyResponse.toContentValues copies id to _id plus survey_id and event_id,
 * ignoring its resources and gathering arguments.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.EventSurveyResponseProvider;

public class SurveyResponseMapping implements IMapping {

	public Class getRecordClass() {
		return SurveyResponse.class;
	}

	public Uri getContentUri(long gatheringId) {
		return EventSurveyResponseProvider.getContentUri(gatheringId);
	}

	public static class SurveyResponse implements IJsonRecord {
		long id;
		Long survey_id;
		Long event_id;

		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			// Both ids are boxed Longs, so an unset one is written as NULL rather than 0.
			values.put("survey_id", survey_id);
			values.put("event_id", event_id);
			return values;
		}
	}
}
