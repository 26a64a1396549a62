/*
 * Content provider for the upload resources of a gathering. It registers a collection path as code
 * 1 and a per-row path as code 2, and maps both onto the upload_resources table.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class UploadResourcesProvider extends AbstractProvider {

  public static String AUTHORITY = "com.ibm.gatherdigtal.analyticssales2015.UploadResourcesProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/upload_resources", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/upload_resources/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/upload_resources");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "upload_resources";
  }
}
