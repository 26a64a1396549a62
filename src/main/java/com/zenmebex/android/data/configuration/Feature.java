/*
 * A feature's settings as parsed by Gson; subclasses add keys specific to their feature.
 */
package com.zenmebex.android.data.configuration;

public class Feature {
	String label;

	public String getLabel() {
		return label;
	}
}
