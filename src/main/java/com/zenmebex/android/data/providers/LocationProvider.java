/*
 * Exposes a gathering's locations table through AbstractProvider. The matcher holds only the list
 * URI as code 1, so calls always work on the whole table and notify that same URI.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class LocationProvider extends AbstractProvider {

  public static String AUTHORITY = "com.zenmebex.android.LocationProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/locations", 1);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/locations");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "locations";
  }
}
