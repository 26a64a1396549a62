/*
 * Adds term filtering on top of the searchable tabbed screen. A TermFilterDelegate built in the
 * constructor notifies both this activity and the search fragment when the filter changes, and is
 * fed results from the filter picker through onActivityResult. Since isSearching also counts an
 * active filter, a filtered list swaps the tabs for the result view just as a typed search does.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zenmebex.android.R;
import com.zenmebex.android.action_providers.ISearchActionObserver;
import com.zenmebex.android.activities.TermFilterActivity.FilterMenuItemManager;
import com.zenmebex.android.activities.TermFilterActivity.ITermFilterListener;
import com.zenmebex.android.activities.TermFilterActivity.TermFilterDelegate;

public abstract class SearchableFilterableTabbedActivity<T extends ISearchActionObserver & ITermFilterListener> extends SearchableTabbedActivity<T> implements ITermFilterListener {
	String filterResourceType;
	TermFilterDelegate termFilterDelegate;	

	public SearchableFilterableTabbedActivity(String featureId, String filterResourceType, int menuResourceId, int layoutResourceId, boolean trackingEnabled) {
		super(featureId, menuResourceId, layoutResourceId, trackingEnabled);
		this.filterResourceType = filterResourceType;
		// Built in the constructor, so it exists before onCreate and menu creation use it; this
		// activity listens so it can switch views on filter changes.
		this.termFilterDelegate = new TermFilterDelegate(this);
		this.termFilterDelegate.addListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding every result lets the delegate pick up the terms chosen in the filter
		// activity it started.
		termFilterDelegate.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only possible after super.onCreate, which is where searchFragment is found in the
		// layout.
		termFilterDelegate.addListener(searchFragment);
	}
	
	@Override
	protected void initializeOptionsMenu(Menu menu) {
		super.initializeOptionsMenu(menu);
		FilterMenuItemManager filterItemManager = new FilterMenuItemManager(this, termFilterDelegate, menu, getActiveGathering().getId(), filterResourceType);
		// Loader id 0 drives the filter menu item through the manager's callbacks for this
		// gathering and resource type.
		getSupportLoaderManager().initLoader(0, null, filterItemManager);
	}

	@Override
	public void onFilterChanged(long[] filterTermIds) {
		updateDisplayedChild();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		boolean processed = true;
		switch (itemId) {
			case R.id.action_term_filter:
				termFilterDelegate.startActivity(filterResourceType);
				break;
			default:
				processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}
	
	@Override
	protected boolean isSearching() {
		// An active filter keeps the result view showing even after the search field collapses.
		return termFilterDelegate.isFiltered || isSearching;
	}
}
