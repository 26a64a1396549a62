/*
 * Home feature settings; rotating_message_limit comes from the JSON key of the same name and is 0
 * when absent.
 */
package com.zenmebex.android.data.configuration;

public class HomeFeature extends Feature {
	int rotating_message_limit;

	public int getRotatingMessageLimit() {
		return rotating_message_limit;
	}
}
