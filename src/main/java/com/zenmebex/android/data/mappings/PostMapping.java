/*
 * Ties post records read from the server's JSON to PostProvider's list URI for a gathering.
 * Post.toContentValues copies id to _id and every other field to the column of the same name,
 * ignoring its resources and gathering arguments.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.PostProvider;

public class PostMapping implements IMapping {

	public Class getRecordClass() {
		return Post.class;
	}

	public Uri getContentUri(long gatheringId) {
		return PostProvider.getContentUri(gatheringId);
	}

	public static class Post implements IJsonRecord {
		long id;
		String feature_kind;
		long entity_id;
		String author_name;
		String text;
		String created_at;

		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			values.put("feature_kind", feature_kind);
			// entity_id is a primitive long, so when it is never set it is written as 0, not NULL.
			values.put("entity_id", entity_id);
			values.put("author_name", author_name);
			values.put("text", text);
			values.put("created_at", created_at);
			return values;
		}
	}
}
