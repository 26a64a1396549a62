/*
 * Base ContentProvider that keeps each gathering in its own SQLite file, gathering_<id>.db, built
 * from the schema.sql asset on first open and cached in a static helper map shared by all
 * subclasses. Each public entry point matches the URI through the subclass's UriMatcher, throwing
 * IllegalArgumentException on no match, then hands the code to a package-private overload that
 * subclasses may override. query, update and delete first extend the caller's selection through
 * getSelection and getSelectionArgs. Each write then notifies the list URI that query registers
 * its cursors on. URIs must begin gatherings/<id>, since the gathering id is read from the second
 * path segment.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public abstract class AbstractProvider extends ContentProvider {

  // One helper per database file, shared by every provider
  private static final Map<String, SQLiteOpenHelper> HELPERS = new HashMap<String, SQLiteOpenHelper>();

  abstract UriMatcher getUriMatcher();

  abstract String getPrimaryTableName();

  /**
   * The default ignores the code; an override also changes getListUri, so notifications for that
   * code go to the overriding table's URI.
   */
  String getTableName(int matcherCode) {
    return getPrimaryTableName();
  }

  /**
   * The part of the selection that the URI adds to the caller's: code 2 is the row by _id.
   */
  String getSelection(int matcherCode, Uri uri, String selection) {
    // The URI clause comes after the caller's, so getSelectionArgs must append the id after the
    // caller's args for the ? placeholders to line up.
    return matcherCode == 2 ? and(selection, "_id = ?") : selection;
  }

  String[] getSelectionArgs(int matcherCode, Uri uri, String[] selectionArgs) {
    return matcherCode == 2 ? append(selectionArgs, uri.getLastPathSegment()) : selectionArgs;
  }

  static String and(String selection, String clause) {
    // e.g. and("kind = ?", "_id = ?") gives "(kind = ?) AND _id = ?", and a null or empty
    // selection gives just the clause; the brackets keep an OR in the caller's part from escaping
    // the AND.
    return TextUtils.isEmpty(selection) ? clause : "(" + selection + ") AND " + clause;
  }

  static String[] append(String[] args, String arg) {
    // A null array counts as empty: append(null, "7") gives ["7"].
    int length = args == null ? 0 : args.length;
    String[] all = new String[length + 1];
    if (args != null) {
      System.arraycopy(args, 0, all, 0, length);
    }
    all[length] = arg;
    return all;
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  SQLiteDatabase getDatabase(long gatheringId) {
    String name = "gathering_" + gatheringId + ".db";
    String path = getContext().getDatabasePath(name).getPath();
    // HELPERS is static, so lookup, creation and opening happen under its lock and each path gets
    // at most one helper.
    synchronized (HELPERS) {
      SQLiteOpenHelper helper = HELPERS.get(path);
      if (helper == null) {
        final Context context = getContext();
        // Version 1 with an empty onUpgrade: the schema is built only when the file is first
        // created.
        helper = new SQLiteOpenHelper(context, name, null, 1) {
          @Override
          public void onCreate(SQLiteDatabase db) {
            try {
              // Statements are split on ';', so schema.sql must not use ';' anywhere but as a
              // statement terminator.
              Scanner scanner = new Scanner(context.getAssets().open("schema.sql"), "UTF-8").useDelimiter(";");
              while (scanner.hasNext()) {
                String statement = scanner.next().trim();
                if (statement.length() > 0) {
                  db.execSQL(statement);
                }
              }
              scanner.close();
            } catch (IOException e) {
              throw new RuntimeException(e);
            }
          }

          @Override
          public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
          }
        };
        HELPERS.put(path, helper);
      }
      return helper.getWritableDatabase();
    }
  }

  long getGatheringId(Uri uri) {
    // For .../gatherings/12/events the segments are [gatherings, 12, events], so this gives 12; a
    // non-numeric segment throws NumberFormatException.
    return Long.parseLong(uri.getPathSegments().get(1));
  }

  Uri getListUri(int matcherCode, Uri uri) {
    return Uri.parse("content://" + uri.getAuthority() + "/gatherings/" + getGatheringId(uri) + "/"
        + getTableName(matcherCode));
  }

  private int match(Uri uri) {
    int matcherCode = getUriMatcher().match(uri);
    if (matcherCode == UriMatcher.NO_MATCH) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return matcherCode;
  }

  private void notifyChange(int matcherCode, Uri uri) {
    getContext().getContentResolver().notifyChange(getListUri(matcherCode, uri), null);
  }

  Cursor query(int matcherCode, Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    return getDatabase(getGatheringId(uri)).query(getTableName(matcherCode), projection, selection,
        selectionArgs, null, null, sortOrder);
  }

  long insert(int matcherCode, Uri uri, ContentValues values) {
    return getDatabase(getGatheringId(uri)).insert(getTableName(matcherCode), null, values);
  }

  int bulkInsert(int matcherCode, Uri uri, ContentValues[] allValues) {
    SQLiteDatabase db = getDatabase(getGatheringId(uri));
    int count = 0;
    // All rows share one transaction; a row whose insert returns -1 is skipped and not counted
    // while the rest still commit, e.g. three rows with one failing give 2.
    db.beginTransaction();
    try {
      for (ContentValues values : allValues) {
        if (db.insert(getTableName(matcherCode), null, values) != -1) {
          count++;
        }
      }
      db.setTransactionSuccessful();
    } finally {
      // Commits only if setTransactionSuccessful ran, so an exception mid-loop rolls back every
      // row.
      db.endTransaction();
    }
    return count;
  }

  int update(int matcherCode, Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    return getDatabase(getGatheringId(uri)).update(getTableName(matcherCode), values, selection,
        selectionArgs);
  }

  int delete(int matcherCode, Uri uri, String selection, String[] selectionArgs) {
    return getDatabase(getGatheringId(uri)).delete(getTableName(matcherCode), selection,
        selectionArgs);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    int matcherCode = match(uri);
    Cursor cursor = query(matcherCode, uri, projection, getSelection(matcherCode, uri, selection),
        getSelectionArgs(matcherCode, uri, selectionArgs), sortOrder);
    cursor.setNotificationUri(getContext().getContentResolver(), getListUri(matcherCode, uri));
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    int matcherCode = match(uri);
    // The new id is appended to the URI as given: an insert at .../events creating row 42 returns
    // .../events/42.
    long id = insert(matcherCode, uri, values);
    notifyChange(matcherCode, uri);
    return ContentUris.withAppendedId(uri, id);
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    int matcherCode = match(uri);
    int count = bulkInsert(matcherCode, uri, values);
    notifyChange(matcherCode, uri);
    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int matcherCode = match(uri);
    int count = update(matcherCode, uri, values, getSelection(matcherCode, uri, selection),
        getSelectionArgs(matcherCode, uri, selectionArgs));
    notifyChange(matcherCode, uri);
    return count;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int matcherCode = match(uri);
    int count = delete(matcherCode, uri, getSelection(matcherCode, uri, selection),
        getSelectionArgs(matcherCode, uri, selectionArgs));
    notifyChange(matcherCode, uri);
    return count;
  }
}
