/*
 * Creates a SearchView and installs it as the menu item's action view. Both each text change and
 * each submitted query reach the one observer through the same callback. setSearchObserver must be
 * called before the user types, because the listener calls the observer without a null check.
 */
package com.zenmebex.android.action_providers;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

/**
 * Puts a search view in a menu item and passes its text to the search observer.
 */
public class SearchActionProvider {
	Context context;
	MenuItem menuItem;
	SearchView searchView;
	ISearchActionObserver searchObserver;

	public SearchActionProvider(Context context, MenuItem menuItem) {
		this.context = context;
		this.menuItem = menuItem;
		searchView = new SearchView(context);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchObserver.onSearchTextChanged(query);
				// false lets the search view hide the keyboard.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				searchObserver.onSearchTextChanged(newText);
				// Returning true marks the change as handled here, so the search view takes no
				// default action for it.
				return true;
			}
		});
		MenuItemCompat.setActionView(menuItem, searchView);
	}

	public void setSearchObserver(ISearchActionObserver searchObserver) {
		this.searchObserver = searchObserver;
	}

	public void setHint(int resId) {
		searchView.setQueryHint(context.getString(resId));
	}

	public void setOnActionExpandListener(MenuItemCompat.OnActionExpandListener listener) {
		MenuItemCompat.setOnActionExpandListener(menuItem, listener);
	}
}
