/*
 * Serves a gathering's survey questions, either plain or joined to the stored answers of one
 * event. Code 1 is left to AbstractProvider. Code 3 is answered here by a LEFT JOIN built from the
 * event id in the last path segment.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class SurveyQuestionProvider extends AbstractProvider {

  public static String AUTHORITY = "com.zenmebex.android.SurveyQuestionProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // Code 3 is the questions with their stored answers for one event (0 or less: no event).
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/survey_questions", 1);
    // The '*' wildcard accepts any text, so a segment that is not a number reaches query and makes
    // Long.parseLong throw NumberFormatException.
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/survey_questions/event_survey_answers/*", 3);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/survey_questions");
  }

  public static Uri getEventSurveyAnswersUri(long gatheringId, long eventId) {
    // For example, gathering 7 and event 12 give
    // .../gatherings/7/survey_questions/event_survey_answers/12.
    return Uri.withAppendedPath(getContentUri(gatheringId), "event_survey_answers/" + eventId);
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "survey_questions";
  }

  @Override
  Cursor query(int matcherCode, Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    // Every code except 3 goes to the base class unchanged.
    if (matcherCode != 3) {
      return super.query(matcherCode, uri, projection, selection, selectionArgs, sortOrder);
    }
    long eventId = Long.parseLong(uri.getLastPathSegment());
    // The ON clause ends in " AND ", so one of the two branches below must append the event
    // condition. Because that condition sits in ON and not in WHERE, a question with no answer
    // still appears, with null answer columns.
    String tables = "survey_questions LEFT JOIN event_survey_answers AS sa"
        + " ON sa.survey_question_id = survey_questions._id"
        + " AND sa.survey_id = survey_questions.survey_id AND ";
    String[] args = selectionArgs;
    if (eventId > 0) {
      tables += "sa.event_id = ?";
      // The event's '?' lies in the FROM clause, before any '?' in selection, so it must be the
      // first bound argument. For example, selectionArgs ["5"] and event 12 become ["12", "5"].
      args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
      args[0] = String.valueOf(eventId);
      if (selectionArgs != null) {
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
      }
    } else {
      // Here the caller's selectionArgs pass through untouched, and only answers with no event are
      // joined.
      tables += "sa.event_id IS NULL";
    }
    return getDatabase(getGatheringId(uri)).query(tables, projection, selection, args, null, null,
        sortOrder);
  }
}
