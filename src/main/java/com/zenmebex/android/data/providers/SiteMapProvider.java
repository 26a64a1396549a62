/*
 * Content provider for the site maps of a gathering. It exposes a collection path and a per-row
 * path, and builds the URIs that callers use for them.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class SiteMapProvider extends AbstractProvider {

  public static String AUTHORITY = "com.ibm.gatherdigtal.analyticssales2015.SiteMapProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/site_maps", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/site_maps/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/site_maps");
  }

  /**
   * For example, getContentUri(3, 12) gives .../gatherings/3/site_maps/12, which matches code 2.
   */
  public static Uri getContentUri(long gatheringId, long id) {
    return ContentUris.withAppendedId(getContentUri(gatheringId), id);
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "site_maps";
  }
}
