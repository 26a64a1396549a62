/*
 * onCreate reads the optional day and makes an adapter with no cursor, and onActivityCreated
 * starts loader 0. A new search text or filter is stored in a field, then the loader is restarted.
 * onCreateLoader rebuilds the whole query from the fields day, searchText and filterTermIds, and
 * each result cursor is swapped into the adapter.
 */
package com.zenmebex.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.action_providers.ISearchActionObserver;
import com.zenmebex.android.activities.TermFilterActivity.ITermFilterListener;
import com.zenmebex.android.data.providers.EventProvider;

import java.util.ArrayList;

/**
 * Lists event names. With a "day" argument it is the tab of that day; without one it is the
 * search child, following the search text and the chosen filter terms.
 */
public class EventListFragment extends Fragment implements ISearchActionObserver, ITermFilterListener, LoaderManager.LoaderCallbacks<Cursor> {
	String day;
	/**
	 * Starts empty, so the first LIKE pattern is "%%" and every non-null name matches.
	 */
	String searchText = "";
	/**
	 * An empty array means no term filter at all.
	 */
	long[] filterTermIds = new long[0];
	SimpleCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
			day = getArguments().getString("day");
		// The adapter has no cursor until the first load finishes. Flags 0 keep it from watching
		// or requerying the cursor itself.
		adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
				new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(adapter);
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onSearchTextChanged(String text) {
		searchText = text;
		// restartLoader, unlike initLoader, discards the running query, so onCreateLoader runs
		// again with the new text.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onFilterChanged(long[] filterTermIds) {
		this.filterTermIds = filterTermIds;
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String selection;
		ArrayList<String> selectionArgs = new ArrayList<String>();
		// When a day is set, the search text and the filter terms are ignored.
		if (day != null) {
			selection = "day = ?";
			selectionArgs.add(day);
		} else {
			selection = "name LIKE ?";
			// The text is bound as an argument, but any '%' or '_' the user types still acts as a
			// LIKE wildcard.
			selectionArgs.add("%" + searchText + "%");
			if (filterTermIds.length > 0) {
				StringBuilder marks = new StringBuilder();
				for (long termId : filterTermIds) {
					// The marks and arguments are added in the same order. For example, terms {4,
					// 9} give "?,?" and the arguments ["%text%", "4", "9"].
					marks.append(marks.length() == 0 ? "?" : ",?");
					selectionArgs.add(String.valueOf(termId));
				}
				// An event passes if it carries any one of the chosen terms.
				selection += " AND _id IN (SELECT resource_id FROM resource_terms WHERE term_id IN (" + marks + "))";
			}
		}
		// The projection includes _id because the CursorAdapter needs that column. Rows are
		// ordered by sort_starts_at.
		return new CursorLoader(getActivity(), EventProvider.getContentUri(getActiveGathering().getId()),
				new String[] { "_id", "name" }, selection,
				selectionArgs.toArray(new String[selectionArgs.size()]), "sort_starts_at");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor does not close the old cursor. The loader owns it and closes it.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The cursor is released before the loader closes it.
		adapter.swapCursor(null);
	}
}
