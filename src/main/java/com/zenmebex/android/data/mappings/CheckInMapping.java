/*
 * Ties check-in records read from the server's JSON to CheckInProvider's check_ins URI for a
 * gathering. CheckIn.toContentValues copies id to _id and each other field to the column of the
 * same name, nulls included, and does not use its resources or gathering arguments.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.CheckInProvider;

public class CheckInMapping implements IMapping {

	public Class getRecordClass() {
		return CheckIn.class;
	}

	public Uri getContentUri(long gatheringId) {
		return CheckInProvider.getContentUri(gatheringId);
	}

	public static class CheckIn implements IJsonRecord {
		long id;
		String kind;
		long resource_id;
		String checked_in_at;

		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			values.put("kind", kind);
			values.put("resource_id", resource_id);
			values.put("checked_in_at", checked_in_at);
			return values;
		}
	}
}
