/*
 * Reads the message id from the intent and loads that single row from the gathering's message
 * table with a CursorLoader. It then fills the subject, time and body views, and the body is
 * rendered as HTML through Html.fromHtml.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.util.CursorHelper;

/**
 * Shows one message, named by the "message_id" extra (its server id).
 */
public class MessageActivity extends FeatureActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	long messageId;
	TextView subjectField, timeField, bodyField;

	public MessageActivity() {
		super("messages", true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_announcement);

		// The id is matched against the _id column; a missing extra yields 0.
		messageId = getIntent().getLongExtra("message_id", 0);
		subjectField = (TextView) findViewById(R.id.subject);
		timeField = (TextView) findViewById(R.id.time);
		bodyField = (TextView) findViewById(R.id.body);

		// Loader id 0 is the only loader in this screen; after a configuration change, initLoader
		// reattaches to the existing loader instead of querying again.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(
				this,
				MessageProvider.getContentUri(getActiveGathering().getId()),
				new String[]{"_id", "subject", "time", "body"},
				"_id = ?",
				new String[]{String.valueOf(messageId)},
				null
		);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty cursor, when no row matches, leaves the views as the layout defines them.
		if (cursor.moveToFirst()) {
			CursorHelper c = new CursorHelper(cursor);
			String body = c.getString("body");

			subjectField.setText(c.getString("subject"));
			timeField.setText(c.getString("time"));
			if (body != null) bodyField.setText(Html.fromHtml(body));
		}
	}

	/**
	 * Nothing to release, because the values were copied into the text views and the cursor is not
	 * kept.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
