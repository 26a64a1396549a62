package com.zenmebex.android.data.configuration;

import android.graphics.Color;

import java.util.HashMap;

/**
 * Colour names to "#rrggbb" values, as read from the settings.
 */
public class ColorMap extends HashMap<String, String> {

	public enum TextColor {
		BUTTON("button_text"), BODY("body_text"), PRIMARY("primary_text"), SECONDARY("secondary_text");

		public final String colorName;

		TextColor(String colorName) {
			this.colorName = colorName;
		}
	}

	public int getColor(String name) {
		return Color.parseColor(get(name));
	}
}
