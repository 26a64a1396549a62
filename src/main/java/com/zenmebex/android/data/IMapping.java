package com.zenmebex.android.data;

import android.net.Uri;

/**
 * Ties a server resource to its record class (an IJsonRecord) and the local table's content URI.
 */
public interface IMapping {
	Class getRecordClass();

	Uri getContentUri(long gatheringId);
}
