package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.fragments.EventListFragment;

/**
 * One tab per event day, each listing that day's events; search and the term filter show the
 * matching events of all days.
 */
public class EventsActivity extends SearchableFilterableTabbedActivity<EventListFragment> {

	public EventsActivity() {
		super("events", "events", R.menu.events_menu, R.layout.events_view, true);
	}

	/**
	 * One row per event in start order; TabbedActivity skips the repeated days.
	 */
	@Override
	Cursor queryTabs() {
		return getContentResolver().query(EventProvider.getContentUri(getActiveGathering().getId()),
				new String[] { "day AS tab_identifier", "day AS tab_label" }, null, null, "sort_starts_at");
	}

	@Override
	Class<? extends Fragment> getTabFragmentClass(String identifier, String label) {
		return EventListFragment.class;
	}

	@Override
	Bundle getTabFragmentArgs(String identifier, String label, Cursor tabCursor) {
		Bundle args = new Bundle(1);
		args.putString("day", identifier);
		return args;
	}
}
