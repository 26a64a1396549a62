package com.zenmebex.android.util;

/**
 * Page views are logged; there is no analytics service here.
 */
public class UserTracker {
	static final String TAG = "UserTracker";

	public static void pageView(String screen, String title, String path) {
		android.util.Log.i(TAG, "pageView screen=" + screen + " title=" + title + " path=" + path);
	}
}
