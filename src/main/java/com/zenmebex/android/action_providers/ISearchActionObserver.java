package com.zenmebex.android.action_providers;

/**
 * Told the search text each time it changes or is submitted.
 */
public interface ISearchActionObserver {
	void onSearchTextChanged(String text);
}
