/*
 * Records resources waiting for upload in a per-gathering content provider table and schedules
 * UserEntityUploadService to process them. findUpdateUpload ties the steps together: findUpload
 * looks up an existing row by meta and type, updateOrCreateUpload writes that row with the current
 * timestamp, and scheduleUpload queues the service 15 seconds out. pendingUploads reports whether
 * any rows match a filter the caller supplies.
 */
package com.zenmebex.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenmebex.android.data.providers.UploadResourcesProvider;
import com.zenmebex.android.services.Scheduler;
import com.zenmebex.android.services.UserEntityUploadService;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class UploadManager {
	Context context;
	long gatheringId;

	public UploadManager(Context context, long gatheringId) {
		this.context = context;
		this.gatheringId = gatheringId;
	}

	/**
	 * Returns the id of the first row matching both meta and type, or 0 when no row matches or the
	 * query returns null.
	 */
	public long findUpload(String resourceMeta, String resourceType) {
		Cursor cursor = context.getContentResolver().query(
				UploadResourcesProvider.getContentUri(gatheringId),
				new String[] { "id" },
				"resource_meta = ? AND resource_type = ?", new String[] {
						resourceMeta, resourceType }, null);

		long id = 0;
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getLong(0);
		}

		if (cursor != null) {
			cursor.close();
		}

		return id;
	}

	public void updateOrCreateUpload(long id, long resourceLocalId,
			long resourceEntityId, String resourceMeta, String resourceType) {
		// The upload time is stored as a string in the server's date format.
		String currentDate = DateFormats.getServerFormat().format(new Date());

		ContentValues values = new ContentValues(5);
		values.put("resource_local_id", resourceLocalId);
		values.put("resource_entity_id", resourceEntityId);
		values.put("resource_meta", resourceMeta);
		values.put("resource_type", resourceType);
		values.put("upload_at", currentDate);

		// An id of 0 means findUpload found no row, so a new row is inserted; a positive id
		// updates that row in place.
		if (id > 0) {
			context.getContentResolver().update(
					UploadResourcesProvider.getContentUri(gatheringId), values,
					"id = ?", new String[] { String.valueOf(id) });
		} else {
			context.getContentResolver().insert(
					UploadResourcesProvider.getContentUri(gatheringId), values);
		}
	}
	
	public void findUpdateUpload(long resourceLocalId, long resourceEntityId, String resourceMeta, String resourceType) {
		long id = findUpload(resourceMeta, resourceType);
		updateOrCreateUpload(id, resourceLocalId, resourceEntityId, resourceMeta, resourceType);
		scheduleUpload(15, TimeUnit.SECONDS);
	}

	public void scheduleUpload(int interval, TimeUnit timeUnit) {
		Scheduler.scheduleExecution(context, UserEntityUploadService.class,
				interval, timeUnit);
	}

	/**
	 * where and whereArgs go unchanged to the provider query; the result is true when at least one
	 * row matches.
	 */
	public boolean pendingUploads(String where, String[] whereArgs) {
		Cursor cursor = context.getContentResolver().query(
				UploadResourcesProvider.getContentUri(gatheringId),
				new String[] { "id" }, where, whereArgs, null);
		
		boolean hasEntries = cursor.getCount() > 0;
		cursor.close();
		
		return hasEntries;
	}
}
