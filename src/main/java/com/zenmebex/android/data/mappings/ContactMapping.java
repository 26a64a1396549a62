/*
 * Ties contact records read from the server's JSON to ContactProvider's list URI for a gathering.
 * Contact.toContentValues copies id to _id and every other field to the column of the same name,
 * whether null or not, so an update built from it sets every listed column; the resources and
 * gathering arguments are unused.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.ContactProvider;

public class ContactMapping implements IMapping {

	public Class getRecordClass() {
		return Contact.class;
	}

	public Uri getContentUri(long gatheringId) {
		return ContactProvider.getContentUri(gatheringId);
	}

	public static class Contact implements IJsonRecord {
		long id;
		String uuid;
		String first_name;
		String last_name;
		String organization;
		String job_title;
		String phone;
		String email;
		String note;
		String color;
		Boolean user_contact;
		String avatar_image_url;
		String logo_image_url;
		String removed_at;

		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			values.put("uuid", uuid);
			values.put("first_name", first_name);
			values.put("last_name", last_name);
			values.put("organization", organization);
			values.put("job_title", job_title);
			values.put("phone", phone);
			values.put("email", email);
			values.put("note", note);
			values.put("color", color);
			// user_contact is a boxed Boolean, so a value never set from the JSON is written as
			// NULL rather than false.
			values.put("user_contact", user_contact);
			values.put("avatar_image_url", avatar_image_url);
			values.put("logo_image_url", logo_image_url);
			values.put("removed_at", removed_at);
			return values;
		}
	}
}
