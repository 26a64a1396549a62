/*
 * Serves the surveys table of one gathering, either as the whole list or as a single survey by id.
 * It supplies AbstractProvider with its matcher and table name, and the two getContentUri
 * overloads build Uris for the two registered codes.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class SurveyProvider extends AbstractProvider {

  public static String AUTHORITY = "com.zenmebex.android.SurveyProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/surveys", 1);
    // Code 2 is one survey, chosen by the numeric last segment.
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/surveys/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/surveys");
  }

  public static Uri getContentUri(long gatheringId, long id) {
    return ContentUris.withAppendedId(getContentUri(gatheringId), id);
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "surveys";
  }
}
