/*
 * Exposes a gathering's contacts table through AbstractProvider by list URI, code 1, and by uuid,
 * code 3. The uuid form reuses the base query, update and delete paths and only adds a uuid = ?
 * clause through the selection hooks; writes to either form notify the contacts list URI.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class ContactProvider extends AbstractProvider {

  public static String AUTHORITY = "com.zenmebex.android.ContactProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // Code 3 is one contact by uuid.
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/contacts", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/contacts/uuid/*", 3);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/contacts");
  }

  public static Uri getContentUri(long gatheringId, String uuid) {
    // e.g. gathering 12 and uuid abc give .../gatherings/12/contacts/uuid/abc; appendPath encodes
    // the uuid as one segment.
    return getContentUri(gatheringId).buildUpon().appendPath("uuid").appendPath(uuid).build();
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "contacts";
  }

  @Override
  String getSelection(int matcherCode, Uri uri, String selection) {
    return matcherCode == 3 ? and(selection, "uuid = ?") : super.getSelection(matcherCode, uri, selection);
  }

  @Override
  String[] getSelectionArgs(int matcherCode, Uri uri, String[] selectionArgs) {
    return matcherCode == 3 ? append(selectionArgs, uri.getLastPathSegment())
        : super.getSelectionArgs(matcherCode, uri, selectionArgs);
  }
}
