/*
 * Ties message records read from the server's JSON to MessageProvider's list URI for a gathering.
 * Message.toContentValues writes _id every time but each other field only when it is non-null.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MessageProvider;

public class MessageMapping implements IMapping {

	public Class getRecordClass() {
		return Message.class;
	}

	public Uri getContentUri(long gatheringId) {
		return MessageProvider.getContentUri(gatheringId);
	}

	public static class Message implements IJsonRecord {
		long id;
		String subject;
		String time;
		String body;
		Long author_id;

		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues();
			// A message state answer may carry only the id and the state, which leaves the
			// message's own fields as they are.
			values.put("_id", id);
			// The optional fields are object types, author_id a Long, so absence can be tested;
			// e.g. a record with only id set yields just {_id}, and an update with it leaves the
			// other columns alone.
			if (subject != null)
				values.put("subject", subject);
			if (time != null)
				values.put("time", time);
			if (body != null)
				values.put("body", body);
			if (author_id != null)
				values.put("author_id", author_id);
			return values;
		}
	}
}
