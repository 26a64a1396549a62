/*
 * Ties note records read from the server's JSON to NoteProvider's list URI for a gathering.
 * Note.toContentValues copies id to _id and path, title, text and removed_at to columns of the
 * same name, nulls included, ignoring its resources and gathering arguments.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.NoteProvider;

public class NoteMapping implements IMapping {

	public Class getRecordClass() {
		return Note.class;
	}

	public Uri getContentUri(long gatheringId) {
		return NoteProvider.getContentUri(gatheringId);
	}

	public static class Note implements IJsonRecord {
		long id;
		String path;
		String title;
		String text;
		String removed_at;

		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			values.put("path", path);
			values.put("title", title);
			values.put("text", text);
			values.put("removed_at", removed_at);
			return values;
		}
	}
}
