/*
 * Ties personal-event records read from the server's JSON to PersonalEventProvider's list URI for
 * a gathering. PersonalEvent.toContentValues copies id to _id and the rest by name, nulls
 * included, ignoring its resources and gathering arguments.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.PersonalEventProvider;

public class PersonalEventMapping implements IMapping {

	public Class getRecordClass() {
		return PersonalEvent.class;
	}

	public Uri getContentUri(long gatheringId) {
		return PersonalEventProvider.getContentUri(gatheringId);
	}

	public static class PersonalEvent implements IJsonRecord {
		long id;
		String uuid;
		String name;
		String description;
		String start_date;
		String end_date;
		String removed_at;

		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			values.put("uuid", uuid);
			values.put("name", name);
			values.put("description", description);
			// The JSON keys start_date and end_date are renamed here to the columns starts_at and
			// ends_at.
			values.put("starts_at", start_date);
			values.put("ends_at", end_date);
			values.put("removed_at", removed_at);
			return values;
		}
	}
}
