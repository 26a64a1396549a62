/*
 * Holds a design's colour names and values as read from the settings.
 */
package com.zenmebex.android.data.configuration;

public class AppDesign {
	ColorMap colors;

	public ColorMap getColors() {
		return colors;
	}
}
