package com.zenmebex.android.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * A server resource of a gathering and the local table its records are stored in.
 */
public class ResourceDependency {

	public static final Gson GSON = new Gson();
	static final int CHUNK_SIZE = 50;

	final Gathering gathering;
	final IMapping mapping;

	public ResourceDependency(Gathering gathering, String tableName, URI resourceUri, IMapping mapping) {
		this.gathering = gathering;
		this.mapping = mapping;
	}

	/**
	 * Reads a JSON array record by record and inserts the records through the mapping's content
	 * URI in chunks of CHUNK_SIZE. Chunks inserted before an interruption stay stored.
	 */
	public void loadChunked(JsonReader reader, Class recordClass, Resources resources,
			ContentResolver contentResolver) throws IOException, InterruptedException {
		android.net.Uri contentUri = mapping.getContentUri(gathering.getId());
		List<ContentValues> chunk = new ArrayList<ContentValues>(CHUNK_SIZE);

		reader.beginArray();
		while (reader.hasNext()) {
			IJsonRecord record = (IJsonRecord) GSON.fromJson(reader, recordClass);
			chunk.add(record.toContentValues(resources, gathering));
			if (chunk.size() == CHUNK_SIZE) {
				contentResolver.bulkInsert(contentUri, chunk.toArray(new ContentValues[chunk.size()]));
				chunk.clear();
				if (Thread.interrupted())
					throw new InterruptedException();
			}
		}
		reader.endArray();

		if (chunk.size() > 0)
			contentResolver.bulkInsert(contentUri, chunk.toArray(new ContentValues[chunk.size()]));
	}
}
