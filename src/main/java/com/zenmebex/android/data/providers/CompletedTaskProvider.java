/*
 * Exposes a gathering's completed_tasks table through AbstractProvider. The matcher registers only
 * the list URI as code 1, so any single-row URI is rejected and every call works on the whole
 * table.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class CompletedTaskProvider extends AbstractProvider {

  public static String AUTHORITY = "com.zenmebex.android.CompletedTaskProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/completed_tasks", 1);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/completed_tasks");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "completed_tasks";
  }
}
