/*
 * All reads and writes use one private preferences file named "preferences".
 */
package com.zenmebex.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences; a missing int reads as 0.
 */
public class PreferencesHelper {
	final SharedPreferences preferences;

	public PreferencesHelper(Context context) {
		preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		// apply writes to disk in the background, but a getInt right after sees the new value.
		preferences.edit().putInt(key, value).apply();
	}
}
