/*
 * Ties favorited-event records read from the server's JSON to FavoriteResourceProvider's
 * event-kind URI for a gathering. toContentValues copies id to _id and both timestamps as they
 * are, ignoring its resources and gathering arguments.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;

public class FavoritedEventMapping implements IMapping {

	public Class getRecordClass() {
		return FavoritedEvent.class;
	}

	public Uri getContentUri(long gatheringId) {
		return FavoriteResourceProvider.getEventsContentUri(gatheringId);
	}

	public static class FavoritedEvent implements IJsonRecord {
		long id;
		long event_id;
		String removed_at;
		String updated_at;

		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			// The event id goes into the shared entity_id column; the provider adds kind from the
			// URI, so the record never sets it.
			values.put("entity_id", event_id);
			values.put("removed_at", removed_at);
			values.put("updated_at", updated_at);
			return values;
		}
	}
}
