/*
 * TermFilterDelegate starts TermFilterActivity for a result, passing a resource type and the
 * current ids. The activity loads that type's terms sorted by name into a multiple-choice list,
 * ticks the passed ids, and on OK returns the ticked ids. The delegate then stores them and
 * notifies every listener. FilterMenuItemManager runs its own query for whether the type has any
 * terms. The hosting activity must forward onActivityResult to the delegate.
 */
package com.zenmebex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.TermProvider;
import com.zenmebex.android.widget.Dialog;

import java.util.ArrayList;

/**
 * Lists the terms of the resource type in the "resource_type" extra to tick, the "term_ids" extra
 * ticked, and returns the ticked ids in "term_ids".
 */
public class TermFilterActivity extends Dialog implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String EXTRA_RESOURCE_TYPE = "resource_type";
	public static final String EXTRA_TERM_IDS = "term_ids";

	ListView listView;
	SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_filter_view);
		applyDesignCustomizations();

		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, null,
				new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
		listView = (ListView) findViewById(R.id.term_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(adapter);

		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// getCheckedItemIds works because the cursor adapter reports the rows' _id values
				// as stable ids, so the array holds term ids, not list positions.
				data.putExtra(EXTRA_TERM_IDS, listView.getCheckedItemIds());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, TermProvider.getContentUri(getActiveGathering().getId()),
				new String[] { "_id", "name" }, "resource_type = ?",
				new String[] { getIntent().getStringExtra(EXTRA_RESOURCE_TYPE) }, "name");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		// This relies on the intent carrying term_ids, which the delegate always puts. Each wanted
		// id is found by scanning the rows. For example, ids {4, 9} against rows with _id 2, 4, 7
		// tick only position 1, and 9 is ignored.
		for (long termId : getIntent().getLongArrayExtra(EXTRA_TERM_IDS))
			for (int i = 0; i < adapter.getCount(); i++)
				if (adapter.getItemId(i) == termId)
					listView.setItemChecked(i, true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	public interface ITermFilterListener {
		void onFilterChanged(long[] filterTermIds);
	}

	/**
	 * Opens the filter screen for its activity and tells the listeners the ids chosen there.
	 */
	public static class TermFilterDelegate {
		/**
		 * Identifies this delegate's result in onActivityResult, so the host must not use 13 for
		 * another request.
		 */
		static final int REQUEST_CODE = 13;
		android.app.Activity activity;
		ArrayList<ITermFilterListener> listeners = new ArrayList<ITermFilterListener>();
		/**
		 * Starts empty, so the first filter screen opens with nothing ticked.
		 */
		long[] filterTermIds = new long[0];
		public boolean isFiltered = false;

		public TermFilterDelegate(android.app.Activity activity) {
			this.activity = activity;
		}

		public void addListener(ITermFilterListener listener) {
			listeners.add(listener);
		}

		public void startActivity(String resourceType) {
			Intent intent = new Intent(activity, TermFilterActivity.class);
			intent.putExtra(EXTRA_RESOURCE_TYPE, resourceType);
			intent.putExtra(EXTRA_TERM_IDS, filterTermIds);
			activity.startActivityForResult(intent, REQUEST_CODE);
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results of other requests are ignored, and so is a cancelled screen, which returns
			// RESULT_CANCELED; in both cases the previous filter stays.
			if (requestCode != REQUEST_CODE || resultCode != android.app.Activity.RESULT_OK)
				return;
			filterTermIds = data.getLongArrayExtra(EXTRA_TERM_IDS);
			// Ticking nothing turns the filter off: zero ids set isFiltered to false, and
			// listeners still receive the empty array.
			isFiltered = filterTermIds.length > 0;
			for (ITermFilterListener listener : listeners)
				listener.onFilterChanged(filterTermIds);
		}
	}

	/**
	 * Shows the menu's filter item only when the resource type has terms.
	 */
	public static class FilterMenuItemManager implements LoaderManager.LoaderCallbacks<Cursor> {
		Context context;
		Menu menu;
		long gatheringId;
		String resourceType;

		public FilterMenuItemManager(Context context, TermFilterDelegate termFilterDelegate, Menu menu, long gatheringId, String resourceType) {
			this.context = context;
			this.menu = menu;
			this.gatheringId = gatheringId;
			this.resourceType = resourceType;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(context, TermProvider.getContentUri(gatheringId),
					new String[] { "_id" }, "resource_type = ?", new String[] { resourceType }, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// The menu must contain action_term_filter; zero matching terms hide it, and one or
			// more show it.
			menu.findItem(R.id.action_term_filter).setVisible(cursor.getCount() > 0);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	}
}
