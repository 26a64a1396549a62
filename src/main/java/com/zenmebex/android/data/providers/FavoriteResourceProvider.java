/*
 * Keeps event and exhibitor favorites in one favorite_resources table, told apart by a kind column
 * taken from the URI's last segment. Reads, updates and deletes get a kind = ? clause through the
 * selection hooks, and inserts put kind into the given values, overwriting any there, before the
 * base insert runs.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

public class FavoriteResourceProvider extends AbstractProvider {

  public static String AUTHORITY = "com.zenmebex.android.FavoriteResourceProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // The segment after favorite_resources is the kind, "event" or "exhibitor".
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/favorite_resources/*", 1);
  }

  public static Uri getEventsContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/favorite_resources/event");
  }

  public static Uri getExhibitorsContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/favorite_resources/exhibitor");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "favorite_resources";
  }

  private String getKind(Uri uri) {
    // Segment 3 of gatherings/<id>/favorite_resources/<kind>; the * pattern accepts any text here,
    // not just event or exhibitor.
    return uri.getPathSegments().get(3);
  }

  @Override
  String getSelection(int matcherCode, Uri uri, String selection) {
    // Notifications use the base list URI, which ends at favorite_resources without the kind, so a
    // write to one kind also signals cursors over the other.
    return and(super.getSelection(matcherCode, uri, selection), "kind = ?");
  }

  @Override
  String[] getSelectionArgs(int matcherCode, Uri uri, String[] selectionArgs) {
    return append(super.getSelectionArgs(matcherCode, uri, selectionArgs), getKind(uri));
  }

  @Override
  long insert(int matcherCode, Uri uri, ContentValues values) {
    values.put("kind", getKind(uri));
    return super.insert(matcherCode, uri, values);
  }

  @Override
  int bulkInsert(int matcherCode, Uri uri, ContentValues[] allValues) {
    for (ContentValues values : allValues) {
      values.put("kind", getKind(uri));
    }
    return super.bulkInsert(matcherCode, uri, allValues);
  }
}
