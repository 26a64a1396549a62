package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;

import com.zenmebex.android.data.configuration.Gathering;

/**
 * A record read from the server's JSON; its fields are named as the JSON keys.
 */
public interface IJsonRecord {
	ContentValues toContentValues(Resources resources, Gathering gathering);
}
