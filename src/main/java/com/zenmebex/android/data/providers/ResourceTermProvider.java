/*
 * Serves the resource_terms table of one gathering under content Uris of the form
 * gatherings/<id>/resource_terms. It hands AbstractProvider only its matcher and table name
 * through the two overrides.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class ResourceTermProvider extends AbstractProvider {

  public static String AUTHORITY = "com.zenmebex.android.ResourceTermProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // Code 1 is the only code registered. The '#' wildcard matches digits only, so a gathering id
    // must be numeric.
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/resource_terms", 1);
  }

  public static Uri getContentUri(long gatheringId) {
    // Builds the path that the matcher registers, so a non-negative id yields a Uri that matches
    // code 1.
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/resource_terms");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "resource_terms";
  }
}
