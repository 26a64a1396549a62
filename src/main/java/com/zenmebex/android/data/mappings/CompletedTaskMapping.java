/*
 * Ties completed-task records read from the server's JSON to CompletedTaskProvider's URI for a
 * gathering. CompletedTask.toContentValues copies id to _id and the other fields to columns of the
 * same name, ignoring its resources and gathering arguments.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.CompletedTaskProvider;

public class CompletedTaskMapping implements IMapping {

	public Class getRecordClass() {
		return CompletedTask.class;
	}

	public Uri getContentUri(long gatheringId) {
		return CompletedTaskProvider.getContentUri(gatheringId);
	}

	public static class CompletedTask implements IJsonRecord {
		long id;
		long task_id;
		String completed_at;
		String removed_at;

		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			values.put("task_id", task_id);
			values.put("completed_at", completed_at);
			// Unlike MessageMapping, null timestamps are put too, so a null removed_at writes NULL
			// to the column.
			values.put("removed_at", removed_at);
			return values;
		}
	}
}
