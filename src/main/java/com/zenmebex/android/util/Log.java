/*
 * Logs a throwable with its stack trace under a single app-wide tag.
 */
package com.zenmebex.android.util;

public class Log {
	static final String TAG = "zenmebex";

	public static void printStackTrace(Throwable throwable) {
		// String.valueOf turns a null message into "null".
		android.util.Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
	}
}
