/*
 * Base for tabbed screens that also offer a search action backed by a fragment of type T. onCreate
 * inflates the given layout, finds the ViewAnimator and the search fragment, then sets up the
 * tabs. Expanding or collapsing the search menu item flips isSearching, and updateDisplayedChild
 * then shows either the tabs with child 0 or standard navigation with child 1. Subclasses can
 * widen what counts as searching by overriding isSearching().
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ViewAnimator;

import com.zenmebex.android.R;
import com.zenmebex.android.action_providers.ISearchActionObserver;
import com.zenmebex.android.action_providers.SearchActionProvider;

public abstract class SearchableTabbedActivity<T extends ISearchActionObserver> extends TabbedActivity {
	boolean isSearching = false;
	int menuResourceId;
	protected final int layoutResourceId;
	T searchFragment;
	ViewAnimator viewAnimator;
	
	public SearchableTabbedActivity(String featureId, int menuResourceId, int layoutResourceId, boolean trackingEnabled) {
		super(featureId, trackingEnabled);
		this.menuResourceId = menuResourceId;
		this.layoutResourceId = layoutResourceId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(layoutResourceId);
		
		viewAnimator = (ViewAnimator)findViewById(R.id.view_animator);
		// The cast to T is unchecked and erases to ISearchActionObserver, so the fragment with id
		// search_fragment must implement it; with no such fragment the field is null.
		searchFragment = (T)getSupportFragmentManager().findFragmentById(R.id.search_fragment);
		
		setupTabMode(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuResourceId, menu);
		// Runs after inflating the menu so subclass overrides can find the items they expect.
		initializeOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	protected void initializeOptionsMenu(Menu menu) {
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		SearchActionProvider searchActionProvider = new SearchActionProvider(this, searchMenuItem);
		searchActionProvider.setSearchObserver(searchFragment);
		searchActionProvider.setHint(R.string.hint_search);
		searchActionProvider.setOnActionExpandListener(new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing clears only this flag; an override of isSearching() may still keep
				// the result view shown.
				isSearching = false;
				updateDisplayedChild();
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				isSearching = true;
				updateDisplayedChild();
				return true;
			}
		});
	}
	
	void updateDisplayedChild() {
		if (isSearching()) {
			// Child 1 is taken to be the search results and child 0 the tabbed content, so the
			// layout must order them that way.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			viewAnimator.setDisplayedChild(1);
		} else {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			viewAnimator.setDisplayedChild(0);
		}
	}
	
	protected boolean isSearching() {
		return isSearching;
	}
	
	@Override
	protected void updateNavigationMode(boolean canShowTabs) {
		// Tabs are never allowed while searching, whatever the caller asks for.
		super.updateNavigationMode(canShowTabs && !isSearching());
	}
}
