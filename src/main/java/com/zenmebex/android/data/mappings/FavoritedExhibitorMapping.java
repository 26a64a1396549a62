/*
 * Ties favorited-exhibitor records read from the server's JSON to FavoriteResourceProvider's
 * exhibitor-kind URI for a gathering. toContentValues copies id to _id and both timestamps
 * unchanged, ignoring its resources and gathering arguments.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;

public class FavoritedExhibitorMapping implements IMapping {

	public Class getRecordClass() {
		return FavoritedExhibitor.class;
	}

	public Uri getContentUri(long gatheringId) {
		return FavoriteResourceProvider.getExhibitorsContentUri(gatheringId);
	}

	public static class FavoritedExhibitor implements IJsonRecord {
		long id;
		long exhibitor_id;
		String removed_at;
		String updated_at;

		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			// Stored in the shared entity_id column; exhibitor rows are told apart from event rows
			// by the kind the provider takes from the URI's last segment, "exhibitor" here.
			values.put("entity_id", exhibitor_id);
			values.put("removed_at", removed_at);
			values.put("updated_at", updated_at);
			return values;
		}
	}
}
