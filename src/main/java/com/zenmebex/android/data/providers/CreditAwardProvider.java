/*
 * Exposes a gathering's credit_awards table through AbstractProvider. The matcher registers only
 * the list URI as code 1, so URIs naming a single row are rejected with IllegalArgumentException.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class CreditAwardProvider extends AbstractProvider {

  public static String AUTHORITY = "com.zenmebex.android.CreditAwardProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/credit_awards", 1);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/credit_awards");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "credit_awards";
  }
}
