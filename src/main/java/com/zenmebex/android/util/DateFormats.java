package com.zenmebex.android.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {

	/**
	 * A new format each call, since SimpleDateFormat is not thread safe: ISO 8601 in UTC.
	 */
	public static SimpleDateFormat getServerFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
