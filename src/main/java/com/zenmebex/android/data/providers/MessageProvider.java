/*
 * Serves a gathering's messages table and its message_views table through AbstractProvider. The
 * list, code 1, uses the base behaviour; the limit URI, code 3, changes only the query; and the
 * views URI, code 4, is routed to message_views and narrowed to one message_id by overriding the
 * table, selection and args hooks together. A URI ending in a bare message id matches no code and
 * is rejected.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class MessageProvider extends AbstractProvider {

  public static String AUTHORITY = "com.zenmebex.android.MessageProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // Code 3 is the newest messages up to a limit, code 4 the views (message_views) of one message.
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/messages", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/messages/limit/#", 3);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/messages/#/views", 4);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/messages");
  }

  public static Uri getContentUri(long gatheringId, int limit) {
    // e.g. gathering 12 and limit 20 give .../messages/limit/20, code 3.
    return Uri.withAppendedPath(getContentUri(gatheringId), "limit/" + limit);
  }

  public static Uri getViewsUri(long gatheringId, long messageId) {
    return Uri.withAppendedPath(getContentUri(gatheringId), messageId + "/views");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "messages";
  }

  @Override
  String getTableName(int matcherCode) {
    // Since getListUri uses this name, writes to code 4 are signalled on .../message_views, not on
    // the views URI.
    return matcherCode == 4 ? "message_views" : super.getTableName(matcherCode);
  }

  @Override
  String getSelection(int matcherCode, Uri uri, String selection) {
    return matcherCode == 4 ? and(selection, "message_id = ?") : super.getSelection(matcherCode, uri, selection);
  }

  @Override
  String[] getSelectionArgs(int matcherCode, Uri uri, String[] selectionArgs) {
    // Segment 3 of gatherings/<id>/messages/<messageId>/views is the message id.
    return matcherCode == 4 ? append(selectionArgs, uri.getPathSegments().get(3))
        : super.getSelectionArgs(matcherCode, uri, selectionArgs);
  }

  @Override
  Cursor query(int matcherCode, Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    if (matcherCode == 3) {
      // The caller's sort order is replaced by newest first, and the last segment becomes SQLite's
      // LIMIT, so limit/20 returns at most 20 rows that still match the caller's selection.
      return getDatabase(getGatheringId(uri)).query("messages", projection, selection, selectionArgs,
          null, null, "time DESC", uri.getLastPathSegment());
    }
    return super.query(matcherCode, uri, projection, selection, selectionArgs, sortOrder);
  }
}
