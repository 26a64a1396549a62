/*
 * Settings of the my-credits feature, with the maximum and the label kept as strings, exactly as
 * the JSON gives them.
 */
package com.zenmebex.android.data.configuration;

public class MyCreditsFeature extends Feature {
	String maximum_credits;
	String credits_label;

	public String getMaximumCredits() {
		return maximum_credits;
	}

	public String getCreditsLabel() {
		return credits_label;
	}
}
