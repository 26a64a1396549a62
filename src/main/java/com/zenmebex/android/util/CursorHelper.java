package com.zenmebex.android.util;

import android.database.Cursor;

import org.osmdroid.util.GeoPoint;

/**
 * Reads the current row of a cursor by column name.
 */
public class CursorHelper {
	final Cursor cursor;

	public CursorHelper(Cursor cursor) {
		this.cursor = cursor;
	}

	public String getString(String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	public long getLong(String column) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(column));
	}

	public int getInt(String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	public double getDouble(String column) {
		return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
	}

	/**
	 * Any non-zero value is true.
	 */
	public boolean getBoolean(String column) {
		return getInt(column) != 0;
	}

	/**
	 * Reads a "lat,lon" text column, e.g. "52.5,13.4".
	 */
	public GeoPoint getGeoPoint(String column) {
		String[] parts = getString(column).split(",");
		return new GeoPoint(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
	}
}
