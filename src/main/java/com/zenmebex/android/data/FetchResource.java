/*
 * Captures the context, a feature id and the active gathering at construction. The inner
 * FetchSocialFeed task uses them to GET the feature's resource filtered by one entity. On a 200
 * answer it deletes that entity's stored posts and streams the JSON array into the post table in
 * chunks through ResourceDependency.
 */
package com.zenmebex.android.data;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.stream.JsonReader;
import com.zenmebex.android.Application;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.PostMapping;
import com.zenmebex.android.data.providers.PostProvider;
import com.zenmebex.android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Fetches a feature's resource of the active gathering from the API server into local data.
 */
public class FetchResource {

	final Context context;
	final String featureId;
	final Gathering gathering;

	public FetchResource(Context context, String featureId) {
		this.context = context;
		this.featureId = featureId;
		// The gathering is read once, so tasks created later from this object still use this one.
		this.gathering = ((Application) context.getApplicationContext()).getActiveGathering();
	}

	/**
	 * Replaces the stored posts of one entity with the server's list of them.
	 */
	public class FetchSocialFeed extends AsyncTask<Void, Void, Void> {
		final long entityId;

		public FetchSocialFeed(long entityId) {
			this.entityId = entityId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// For example, featureId "feed" and entity 42 with the base ".../gatherings/1/" give
			// ".../gatherings/1/feed?entity_id=42".
			URI resourceUri = URI.create(gathering.getConfiguration().getResourceUri(featureId)
					+ "?entity_id=" + entityId);
			try {
				HttpResponse response = gathering.getEndpoint().get(resourceUri);
				HttpEntity entity = response.getEntity();
				if (response.getStatusLine().getStatusCode() == 200) {
					ContentResolver contentResolver = context.getContentResolver();
					// The old posts are removed only after a 200; if parsing fails midway, the
					// entity keeps just the chunks already inserted.
					contentResolver.delete(PostProvider.getContentUri(gathering.getId()),
							"entity_id = ?", new String[] { String.valueOf(entityId) });
					PostMapping mapping = new PostMapping();
					JsonReader reader = new JsonReader(new InputStreamReader(entity.getContent(), "UTF-8"));
					new ResourceDependency(gathering, "posts", resourceUri, mapping).loadChunked(
							reader, mapping.getRecordClass(), context.getResources(), contentResolver);
					reader.close();
				} else if (entity != null) {
					entity.consumeContent();
				}
			} catch (IOException e) {
				Log.printStackTrace(e);
			} catch (InterruptedException e) {
				Log.printStackTrace(e);
			}
			return null;
		}
	}
}
