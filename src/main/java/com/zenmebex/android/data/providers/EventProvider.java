/*
 * Exposes a gathering's events table through AbstractProvider, as a list, code 1, and as one row
 * by id, code 2, for which the base class adds the _id = ? clause and argument.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class EventProvider extends AbstractProvider {

  public static String AUTHORITY = "com.zenmebex.android.EventProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/events");
  }

  public static Uri getContentUri(long gatheringId, long id) {
    // e.g. gathering 12 and id 42 give .../gatherings/12/events/42, which matches code 2 and
    // narrows to _id = 42.
    return ContentUris.withAppendedId(getContentUri(gatheringId), id);
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "events";
  }
}
