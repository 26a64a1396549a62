/*
 * Pushes queued local changes for one gathering to its server and writes the server's replies back
 * into the local content providers. The Runnable from createUploadProcessor reads pending rows
 * from the upload queue into ContentValues and passes them to execute. execute picks a producer by
 * resource_type, sends it through the gathering's endpoint and hands the response to mapResponse.
 * Each producer is a ContentProducer that builds its JSON body from the current local row when
 * writeTo is called. mapResponse clears a queue row's upload_at only when the endpoint reports
 * creation; otherwise the row stays queued for the next run.
 */
package com.zenmebex.android.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.CheckInMapping;
import com.zenmebex.android.data.mappings.CompletedTaskMapping;
import com.zenmebex.android.data.mappings.ContactMapping;
import com.zenmebex.android.data.mappings.FavoritedEventMapping;
import com.zenmebex.android.data.mappings.FavoritedExhibitorMapping;
import com.zenmebex.android.data.mappings.IJsonRecord;
import com.zenmebex.android.data.mappings.MessageMapping;
import com.zenmebex.android.data.mappings.NoteMapping;
import com.zenmebex.android.data.mappings.PersonalEventMapping;
import com.zenmebex.android.data.mappings.SurveyResponseMapping;
import com.zenmebex.android.data.providers.CheckInProvider;
import com.zenmebex.android.data.providers.CompletedTaskProvider;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.data.providers.EventSurveyAnswerProvider;
import com.zenmebex.android.data.providers.EventSurveyResponseProvider;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.data.providers.NoteProvider;
import com.zenmebex.android.data.providers.PersonalEventProvider;
import com.zenmebex.android.data.providers.UploadResourcesProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.FileUtils;
import com.zenmebex.android.util.Log;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class ResourceUpload {

  /**
   * Gathering whose provider URIs every query and update uses, including those in the inner
   * producer classes. createUploadProcessor sets it from the same gathering it passes to execute,
   * so the field and the Gathering argument agree.
   */
  final long gatheringId;

  public ResourceUpload(long gatheringId) {
    this.gatheringId = gatheringId;
  }


  /**
   * Only builds the task; each run re-queries the queue, so a run also picks up rows queued since
   * the previous run.
   */
  public static Runnable createUploadProcessor(
    final Gathering gathering, final ContentResolver contentResolver,
    final Resources resources) {
    return new Runnable() {
      public void run() {
        // Only rows with upload_at set are pending, and DESC order sends the most recently queued
        // change first. The column indexes read below follow this projection's order.
        Cursor cursor = contentResolver.query(
                UploadResourcesProvider.getContentUri(gathering.getId()),
                new String[]{"id", "resource_local_id", "resource_entity_id", "resource_meta", "resource_type", "upload_at"},
                "upload_at IS NOT NULL", null,
                "upload_at DESC");

        ArrayList<ContentValues> resourceArray = new ArrayList<ContentValues>();
        while (cursor.moveToNext()) {
          long uploadId = cursor.getLong(0);
          long resourceLocalId = cursor.getLong(1);
          long resourceEntityId = cursor.getLong(2);
          String resourceMeta = cursor.getString(3);
          String resourceType = cursor.getString(4);
          String uploadAt = cursor.getString(5);

          // Rows with no positive id, or with a missing meta, type or time, are skipped and stay
          // in the queue untouched. An entity id of 0 is still copied, and later makes survey
          // responses and personal events POST instead of PUT.
          if (uploadId > 0 && resourceMeta != null && resourceType != null && uploadAt != null) {
            ContentValues uploadResource = new ContentValues(6);
            // Stored as upload_id rather than id; updateUploadResource removes this key before
            // writing the other values back, so it never becomes a column value.
            uploadResource.put("upload_id", uploadId);
            uploadResource.put("resource_local_id", resourceLocalId);
            uploadResource.put("resource_entity_id", resourceEntityId);
            uploadResource.put("resource_meta", resourceMeta);
            uploadResource.put("resource_type", resourceType);
            uploadResource.put("upload_at", uploadAt);
            resourceArray.add(uploadResource);
          }
        }

        // The cursor is closed before any request starts, so no cursor is held open during network
        // work.
        cursor.close();

        // An IOException on any row stops the remaining rows and is only logged; rows not yet
        // reached keep upload_at and are retried on the next run. Unchecked exceptions, such as
        // the one for an unknown type, are not caught here and propagate out of run.
        try {
          new ResourceUpload(gathering.getId()).execute(resourceArray, gathering, contentResolver, resources);
        } catch (IOException e) {
          Log.printStackTrace(e);
        }
      }
    };
  }

  /**
   * Handles rows in list order with one request each. It leaves early only through a thrown
   * exception or the unauthenticated check-in return, and either one leaves all later rows queued.
   */
  public void execute(
    List<ContentValues> resourceArray, Gathering gathering, ContentResolver contentResolver,
    Resources resources) throws IOException {

    for (ContentValues uploadResource : resourceArray) {
      // getAsLong returns a boxed Long, so unboxing needs each key present; createUploadProcessor
      // puts all of them.
      long resourceLocalId = uploadResource.getAsLong("resource_local_id");
      long resourceEntityId = uploadResource.getAsLong("resource_entity_id");
      String resourceMeta = uploadResource.getAsString("resource_meta");
      String resourceType = uploadResource.getAsString("resource_type");
      String uploadAt = uploadResource.getAsString("upload_at");


    // A switch on a null String throws NullPointerException, but createUploadProcessor already
    // drops rows with a null type.
    switch (resourceType) {
      case "favorited_events":
      case "favorited_exhibitors":
      {
        // Here resource_meta holds the favorited entity's numeric id, so "42" becomes 42. A
        // non-numeric meta throws NumberFormatException, which ends the loop.
        long resourceReferenceId = Long.parseLong(resourceMeta);
        FavoriteProducer producer = new FavoriteProducer(contentResolver, resourceReferenceId, resourceType, uploadAt);
        URI resourceUri = gathering.getConfiguration().getResourceUri(resourceType);
        // Favorites are always POSTed, even when the row has an entity id; a removal is carried in
        // the body's removed_at field.
        HttpResponse response = gathering.getEndpoint().post(resourceUri, producer);

        if (resourceType.equals("favorited_events")) {
          IMapping mapping = new FavoritedEventMapping();
          Uri contentUri = FavoriteResourceProvider.getEventsContentUri(gatheringId);
          // Both favorite kinds share the favorite_resources dependency name but map into
          // different provider URIs with different record mappings.
          ResourceDependency resourceDependency = new ResourceDependency(gathering, "favorite_resources", resourceUri, mapping);
          mapResponse(resourceLocalId, resourceDependency, mapping, contentUri, uploadResource, response, gathering, contentResolver, resources);
        } else {
          IMapping mapping = new FavoritedExhibitorMapping();
          Uri contentUri = FavoriteResourceProvider.getExhibitorsContentUri(gatheringId);
          ResourceDependency resourceDependency = new ResourceDependency(gathering, "favorite_resources", resourceUri, mapping);
          mapResponse(resourceLocalId, resourceDependency, mapping, contentUri, uploadResource, response, gathering, contentResolver, resources);
        }
        break;
      }
      case "event_check_ins":
      case "exhibitor_check_ins":
      // Check-ins are sent only through an authenticated endpoint. Both kinds go to the single
      // check_ins resource, and the kind field in the body tells them apart.
      if (gathering.getEndpoint().isAuthenticated()) {
        long resourceReferenceId = Long.parseLong(resourceMeta);
        CheckInProducer producer = new CheckInProducer(contentResolver, resourceReferenceId, resourceType, uploadAt);
        URI resourceUri = gathering.getConfiguration().getResourceUri("check_ins");
        HttpResponse response = gathering.getEndpoint().post(resourceUri, producer);
        IMapping mapping = new CheckInMapping();
        Uri contentUri = CheckInProvider.getContentUri(gatheringId);
        ResourceDependency resourceDependency =
                new ResourceDependency(gathering, "check_ins", resourceUri, mapping);
        mapResponse(resourceLocalId, resourceDependency, mapping, contentUri, uploadResource, response, gathering, contentResolver, resources);
      } else {
        // Without authentication a check-in ends the remaining uploads
        return;
      }
      break;
      case "survey_responses":
      {
        // resource_meta packs the survey and event ids as surveyId||eventId, with the literal text
        // null for a missing part; the pipes are escaped because split takes a regex. For
        // "7||null" this gives surveyId "7" and eventId null. The meta must contain the separator,
        // or index 1 throws ArrayIndexOutOfBoundsException.
        String[] resourceIds = resourceMeta.split("\\|\\|");
        String surveyId = (resourceIds[0].equals("null") ? null : resourceIds[0]);
        String eventId = (resourceIds[1].equals("null") ? null : resourceIds[1]);
        SurveyResponseProducer producer = new SurveyResponseProducer(contentResolver, surveyId, eventId, uploadAt);
        URI resourceUri;
        HttpResponse response;
        // A known server id turns the upload into a PUT on that record, while 0 or less POSTs a
        // new one to the collection.
        if (resourceEntityId > 0) {
          resourceUri = gathering.getConfiguration().getResourceUri("survey_responses", resourceEntityId);
          response = gathering.getEndpoint().put(resourceUri, producer);
        } else {
          resourceUri = gathering.getConfiguration().getResourceUri("survey_responses");
          response = gathering.getEndpoint().post(resourceUri, producer);
        }
        IMapping mapping = new SurveyResponseMapping();
        Uri contentUri = EventSurveyResponseProvider.getContentUri(gatheringId);
        ResourceDependency resourceDependency =
                new ResourceDependency(gathering, "event_survey_responses", resourceUri, mapping);
        mapResponse(resourceLocalId, resourceDependency, mapping, contentUri, uploadResource, response, gathering, contentResolver, resources);
      }
      break;
      case "personal_events":
      {
        // This producer finds the event by its local row id, not by resource_meta.
        PersonalEventProducer producer = new PersonalEventProducer(contentResolver, resourceLocalId, uploadAt);
        URI resourceUri;
        HttpResponse response;
        if (resourceEntityId > 0) {
          resourceUri = gathering.getConfiguration().getResourceUri(resourceType, resourceEntityId);
          response = gathering.getEndpoint().put(resourceUri, producer);
        } else {
          resourceUri = gathering.getConfiguration().getResourceUri(resourceType);
          response = gathering.getEndpoint().post(resourceUri, producer);
        }
        IMapping mapping = new PersonalEventMapping();
        Uri contentUri = PersonalEventProvider.getContentUri(gatheringId);
        ResourceDependency resourceDependency =
                new ResourceDependency(gathering, resourceType, resourceUri, mapping);
        mapResponse(resourceLocalId, resourceDependency, mapping, contentUri, uploadResource, response, gathering, contentResolver, resources);
      }
      break;
      case "notes":
      {
        // For notes, resource_meta is the note path, which the producer uses as its lookup key.
        NoteProducer producer = new NoteProducer(contentResolver, resourceMeta, uploadAt);
        URI resourceUri = gathering.getConfiguration().getResourceUri(resourceType);
        HttpResponse response = gathering.getEndpoint().post(resourceUri, producer);
        IMapping mapping = new NoteMapping();
        Uri contentUri = NoteProvider.getContentUri(gatheringId);
        ResourceDependency resourceDependency =
                new ResourceDependency(gathering, "notes", resourceUri, mapping);
        mapResponse(resourceLocalId, resourceDependency, mapping, contentUri, uploadResource, response, gathering, contentResolver, resources);
      }
      break;
      case "message_states":
      {
        // Message states use only the server entity id: the body goes by PUT to the message
        // resource for that id and carries the local removed_at, if there is one.
        MessageStateProducer producer = new MessageStateProducer(contentResolver, resourceEntityId);
        URI resourceUri = gathering.getConfiguration().getResourceUri("messages", resourceEntityId);
        HttpResponse response = gathering.getEndpoint().put(resourceUri, producer);
        IMapping mapping = new MessageMapping();
        Uri contentUri = MessageProvider.getContentUri(gatheringId);
        ResourceDependency resourceDependency =
                new ResourceDependency(gathering, "messages", resourceUri, mapping);
        mapResponse(resourceLocalId, resourceDependency, mapping, contentUri, uploadResource, response, gathering, contentResolver, resources);
      }
      break;
      case "contacts":
      {
        // Two producers read the same contact row: fileProducer is used only for the local image
        // files it gathers, and contactProducer supplies the JSON body.
        ContactProducer contactProducer = new ContactProducer(contentResolver, resourceMeta, uploadAt, false);
        ContactProducer fileProducer = new ContactProducer(contentResolver, resourceMeta, uploadAt, true);
        URI resourceUri = gathering.getConfiguration().getResourceUri("contacts");
        HttpResponse response;
        // When local images exist, the JSON travels as an "object" text part beside the image
        // parts; otherwise the contact is POSTed as plain JSON.
        if (fileProducer.files != null && fileProducer.files.size() > 0) {
          MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create()
                  .setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
          addFilesToMultipartEntity(multipartEntity, contentResolver, fileProducer.files);
          // The body is written into memory because the multipart text part needs a String, which
          // is then decoded as UTF-8.
          ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
          contactProducer.writeTo(outputStream);
          String JSONString = outputStream.toString("UTF-8");
          multipartEntity.addTextBody("object", JSONString, ContentType.APPLICATION_JSON);
          response = gathering.getEndpoint().multipartPost(resourceUri, multipartEntity);
        } else {
          response = gathering.getEndpoint().post(resourceUri, contactProducer);
        }
        IMapping mapping = new ContactMapping();
        Uri contentUri = ContactProvider.getContentUri(gatheringId);
        ResourceDependency resourceDependency =
                new ResourceDependency(gathering, "contacts", resourceUri, mapping);
        mapResponse(resourceLocalId, resourceDependency, mapping, contentUri, uploadResource, response, gathering, contentResolver, resources);
      }
      break;
      case "completed_tasks":
      {
        // resource_meta is the task id, matched as a string against task_id.
        CompletedTaskProducer producer = new CompletedTaskProducer(contentResolver, resourceMeta, uploadAt);
        URI resourceUri = gathering.getConfiguration().getResourceUri(resourceType);
        HttpResponse response = gathering.getEndpoint().post(resourceUri, producer);
        IMapping mapping = new CompletedTaskMapping();
        Uri contentUri = CompletedTaskProvider.getContentUri(gatheringId);
        ResourceDependency resourceDependency =
                new ResourceDependency(gathering, "completed_tasks", resourceUri, mapping);
        mapResponse(resourceLocalId, resourceDependency, mapping, contentUri, uploadResource, response, gathering, contentResolver, resources);
      }
      break;
      default:
      // An unknown type throws IllegalArgumentException, which skips every row after this one in
      // the run.
      throw new IllegalArgumentException("Invalid Resource Type: " + resourceType);
    }
    }


  }

  /**
   * Keys of the per-file maps that ContactProducer builds and addFilesToMultipartEntity reads.
   */
  private static final String FILE_PATH = "file_path";
  private static final String MIME_TYPE = "mime_type";
  private static final String PARAM_NAME = "param_name";
  /**
   * Reads each file fully into memory and attaches it as a binary part named by param_name, using
   * the file's base name as the filename. A missing file makes openInputStream throw
   * FileNotFoundException, an IOException that aborts the run.
   */
  private void addFilesToMultipartEntity(MultipartEntityBuilder multipartEntity, ContentResolver contentResolver, List<Map> files) throws IOException {
    for (Map file : files) {
      String filePath = (String)file.get(FILE_PATH);
      String mimeType = (String)file.get(MIME_TYPE);
      String paramName = (String)file.get(PARAM_NAME);

      File fileObject = new File(filePath);
      String fileName = fileObject.getName();
      // Wrapping the path as a file Uri lets ContentResolver open it, since openInputStream
      // accepts the file scheme.
      Uri fileUri = Uri.fromFile(fileObject);
      InputStream inputStream = contentResolver.openInputStream(fileUri);
      byte[] fileBytes = FileUtils.getBytes(inputStream);

      multipartEntity.addBinaryBody(paramName, fileBytes, ContentType.create(mimeType), fileName);
    }
  }

  /**
   * Applies a server reply to local data. The queue row is updated first. A JSON array then
   * replaces the whole provider table, while a single object refreshes just the uploaded row. Any
   * other JSON shape, or an object when resourceLocalId is 0, only updates the queue row.
   */
  private void mapResponse(
          long resourceLocalId,
          ResourceDependency resourceDependency,
          IMapping mapping, Uri contentUri, ContentValues uploadResource,
          HttpResponse response, Gathering gathering, ContentResolver contentResolver, Resources resources) throws IOException {
    if (Endpoint.wasCreated(response)) {
      // The queue row is cleared before the body is parsed, so a later parse failure or
      // interruption still counts the upload as done.
      updateUploadResource(uploadResource, gathering, contentResolver, true);

      JsonReader reader = new JsonReader(new InputStreamReader(response.getEntity().getContent()));

      // peek looks at the first token without consuming it, so the reader is still at the start
      // when loadChunked or Gson reads it.
      if (reader.peek() == JsonToken.BEGIN_ARRAY) {
        if (resourceLocalId > 0) {
          // Clears the uploaded row's dirty_at by rowid; this happens before the table is emptied
          // and reloaded below.
          ContentValues dirtyResourceValues = new ContentValues(1);
          dirtyResourceValues.putNull("dirty_at");
          contentResolver.update(contentUri, dirtyResourceValues, "rowid = ?", new String[]{String.valueOf(resourceLocalId)});
        }

        // Deletes every row under contentUri, not just this one, so the array reply is taken as
        // the complete set that loadChunked then maps and inserts.
        contentResolver.delete(contentUri, null, null);
        try {
          resourceDependency.loadChunked(reader, mapping.getRecordClass(), resources, contentResolver);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else if (reader.peek() == JsonToken.BEGIN_OBJECT && resourceLocalId > 0) {
        // The mapping's record class must implement IJsonRecord, or this cast throws
        // ClassCastException.
        IJsonRecord resource = (IJsonRecord)ResourceDependency.GSON.fromJson(reader, mapping.getRecordClass());
        ContentValues resourceValues = resource.toContentValues(resources, gathering);
        // The server's values overwrite the local row, and dirty_at is cleared in the same update.
        resourceValues.putNull("dirty_at");
        contentResolver.update(contentUri, resourceValues, "rowid = ?", new String[]{String.valueOf(resourceLocalId)});
      }
      reader.close();
    } else {
      // On failure only the upload_id key is removed before the write-back, so upload_at stays
      // set.
      updateUploadResource(uploadResource, gathering, contentResolver, false);
    }
    try {
      // Consuming the entity releases it for the HTTP client; on the success path the reader has
      // already closed its stream.
      HttpEntity entity = response.getEntity();
      if (entity != null)
        entity.consumeContent();
    } catch (IOException e) {
      // Failing to release the response body is ignored
    }
  }

  /**
   * Writes the remaining ContentValues back to the queue row found by upload_id. It mutates the
   * caller's ContentValues: upload_id is removed so it is not written as a column. On success
   * upload_at becomes NULL, which drops the row from the next createUploadProcessor query.
   */
  private void updateUploadResource(ContentValues uploadResource, Gathering gathering, ContentResolver contentResolver, boolean success) {
    long uploadId = uploadResource.getAsLong("upload_id");
    uploadResource.remove("upload_id");

    // A failed upload keeps its entity id and upload_at, so the row stays queued and is sent the
    // same way next time: a PUT to the same record where it had an entity id.
    if(success){
      uploadResource.putNull("upload_at");
    }

    contentResolver.update(
            UploadResourcesProvider.getContentUri(gathering.getId()), uploadResource,
            "id = ?",
            new String[]{String.valueOf(uploadId)}
    );
  }


  /**
   * Builds a check-in body from the local check-in row whose resource_id matches. Its kind must be
   * event or exhibitor, chosen from resourceType.
   */
  class CheckInProducer implements ContentProducer {
    final ContentResolver contentResolver;
    final long resourceId;
    final String resourceType;
    final String uploadAt;

    public CheckInProducer(ContentResolver contentResolver, long resourceId, String resourceType, String uploadAt) {
      this.contentResolver = contentResolver;
      this.resourceId = resourceId;
      this.resourceType = resourceType;
      this.uploadAt = uploadAt;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
      Cursor cursor = null;
      String kind = null;
      String checkedInAt = null;

      if(resourceType.equals("event_check_ins")) {
        cursor = contentResolver.query(CheckInProvider.getContentUri(gatheringId), new String[]{"kind", "checked_in_at"}, "resource_id = ? AND kind = ?", new String[]{String.valueOf(resourceId), "event"}, null);
      } else if (resourceType.equals("exhibitor_check_ins")) {
        cursor = contentResolver.query(CheckInProvider.getContentUri(gatheringId), new String[]{"kind", "checked_in_at"}, "resource_id = ? AND kind = ?", new String[]{String.valueOf(resourceId), "exhibitor"}, null);
      }
      // Only the first matching row is used.
      if (cursor != null && cursor.moveToFirst()) {
        kind = cursor.getString(0);
        checkedInAt = cursor.getString(1);
      }
      if (cursor != null) {
        cursor.close();
      }

      // With no matching row nothing is written, so the request body is empty.
      if (kind != null) {
        OutputStreamWriter writer = new OutputStreamWriter(outputStream);
        JsonWriter json = new JsonWriter(writer);
        json.beginObject();
        json.name("kind");
        json.value(kind);
        json.name("resource_id");
        json.value(resourceId);
        json.name("checked_in_at");
        json.value(checkedInAt);
        json.endObject();
        // Flushes instead of closing. Closing the JsonWriter would close the caller's stream, and
        // flush pushes the OutputStreamWriter's buffer into it.
        writer.flush();
      }
    }
  }

  /**
   * Sends a message's removal state, read from the message's views URI.
   */
  class MessageStateProducer implements ContentProducer {
    final ContentResolver contentResolver;
    final long entityId;

    public MessageStateProducer(ContentResolver contentResolver, long entityId) {
      this.contentResolver = contentResolver;
      this.entityId = entityId;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
      Cursor cursor = contentResolver.query(MessageProvider.getViewsUri(gatheringId, entityId), new String[]{"removed_at"}, "message_id = ?", new String[]{String.valueOf(entityId)}, null);
      String removedAt = null;

      // With no view row or a NULL removed_at, the body is just an empty object {}.
      if (cursor != null && cursor.moveToFirst()) {
        removedAt = cursor.getString(0);
      }

      if (cursor != null) {
        cursor.close();
      }

      OutputStreamWriter writer = new OutputStreamWriter(outputStream);
      JsonWriter json = new JsonWriter(writer);

      json.beginObject();
      if(removedAt != null) {
        json.name("removed_at");
        json.value(removedAt);
      }
      json.endObject();
      writer.flush();
    }
  }

  /**
   * Builds a note body keyed by path.
   */
  class NoteProducer implements ContentProducer {
    final ContentResolver contentResolver;
    final String notePath;
    final String uploadAt;

    public NoteProducer(ContentResolver contentResolver, String notePath, String uploadAt) {
      this.contentResolver = contentResolver;
      this.notePath = notePath;
      this.uploadAt = uploadAt;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
      Cursor cursor = contentResolver.query(NoteProvider.getContentUri(gatheringId), new String[]{"title", "text", "removed_at"}, "path = ?", new String[]{notePath}, null);

      String title = null;
      String text = null;
      String removedAt = null;

      // If no row matches, title and text stay null and are written as JSON null, because
      // JsonWriter writes a null string value as null.
      if (cursor != null && cursor.moveToFirst()) {
        title = cursor.getString(0);
        text = cursor.getString(1);
        removedAt = cursor.getString(2);
      }

      if (cursor != null) {
        cursor.close();
      }

      OutputStreamWriter writer = new OutputStreamWriter(outputStream);
      JsonWriter json = new JsonWriter(writer);

      json.beginObject();
      json.name("path");
      json.value(notePath);
      json.name("title");
      json.value(title);
      json.name("text");
      json.value(text);

      if (removedAt != null) {
        json.name("removed_at");
        json.value(removedAt);
      }

      // updated_at is the queue's upload_at, not a column of the note row; the other producers
      // follow the same rule.
      json.name("updated_at");
      json.value(uploadAt);

      json.endObject();
      writer.flush();
    }
  }

  /**
   * Builds a favorite body for an event or exhibitor entity, including its local removed_at.
   */
  class FavoriteProducer implements ContentProducer {
    final ContentResolver contentResolver;
    final long entityId;
    final String resourceType;
    final String uploadAt;

    public FavoriteProducer(ContentResolver contentResolver, long entityId, String resourceType, String uploadAt) {
      this.contentResolver = contentResolver;
      this.entityId = entityId;
      this.resourceType = resourceType;
      this.uploadAt = uploadAt;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
      Cursor cursor = null;
      String removedAt = null;

      if(resourceType.equals("favorited_events")) {
        cursor = contentResolver.query(FavoriteResourceProvider.getEventsContentUri(gatheringId), new String[]{"removed_at"}, "entity_id = ?", new String[]{String.valueOf(entityId)}, null);
      } else if(resourceType.equals("favorited_exhibitors")) {
        cursor = contentResolver.query(FavoriteResourceProvider.getExhibitorsContentUri(gatheringId), new String[]{"removed_at"}, "entity_id = ?", new String[]{String.valueOf(entityId)}, null);
      }
      if (cursor != null && cursor.moveToFirst()) {
        removedAt = cursor.getString(0);
      }
      if (cursor != null) {
        cursor.close();
      }

      // An entityId of 0 or less writes nothing, which leaves an empty body.
      if (entityId > 0) {
        OutputStreamWriter writer = new OutputStreamWriter(outputStream);
        JsonWriter json = new JsonWriter(writer);
        json.beginObject();

        // The id key depends on the type: event_id for events and exhibitor_id for exhibitors.
        if(resourceType.equals("favorited_events")) {
          json.name("event_id");
          json.value(entityId);
        } else if(resourceType.equals("favorited_exhibitors")) {
          json.name("exhibitor_id");
          json.value(entityId);
        }

        if(removedAt != null) {
          json.name("removed_at");
          json.value(removedAt);
        }

        json.name("updated_at");
        json.value(uploadAt);

        json.endObject();
        writer.flush();
      }
    }
  }

  /**
   * Builds a personal event body from the local row with the given id.
   */
  class PersonalEventProducer implements ContentProducer {
    final ContentResolver contentResolver;
    final long localId;
    final String uploadAt;

    public PersonalEventProducer(ContentResolver contentResolver, long localId, String uploadAt) {
      this.contentResolver = contentResolver;
      this.localId = localId;
      this.uploadAt = uploadAt;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
      Cursor cursor = contentResolver.query(PersonalEventProvider.getContentUri(gatheringId), new String[]{"uuid", "name", "description", "starts_at", "ends_at", "removed_at"}, "id = ?", new String[]{String.valueOf(localId)}, null);
      String uuid = null;
      String name = null;
      String description = null;
      String startsAt = null;
      String endsAt = null;
      String removedAt = null;

      if (cursor != null && cursor.moveToFirst()) {
        uuid = cursor.getString(0);
        name = cursor.getString(1);
        description = cursor.getString(2);
        startsAt = cursor.getString(3);
        endsAt = cursor.getString(4);
        removedAt = cursor.getString(5);
      }

      if (cursor != null) {
        cursor.close();
      }

      OutputStreamWriter writer = new OutputStreamWriter(outputStream);
      JsonWriter json = new JsonWriter(writer);
      json.beginObject();
      json.name("uuid");
      json.value(uuid);
      json.name("name");
      json.value(name);
      // Local starts_at and ends_at are sent under the names start_date and end_date.
      json.name("start_date");
      json.value(startsAt);
      json.name("end_date");
      json.value(endsAt);
      json.name("description");
      json.value(description);

      if (removedAt != null) {
        json.name("removed_at");
        json.value(removedAt);
      }

      json.name("updated_at");
      json.value(uploadAt);

      json.endObject();
      writer.flush();
    }
  }

  /**
   * Builds a survey response from every stored answer for one survey, optionally tied to one
   * event.
   */
  class SurveyResponseProducer implements ContentProducer {
    final ContentResolver contentResolver;
    final String surveyId;
    final String eventId;
    final String uploadAt;

    public SurveyResponseProducer(ContentResolver contentResolver, String surveyId, String eventId, String uploadAt) {
      this.contentResolver = contentResolver;
      this.uploadAt = uploadAt;
      this.surveyId = surveyId;
      this.eventId = eventId;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
      Cursor answers = null;

      // A null event id needs IS NULL, because column = ? never matches a NULL value in SQL.
      if (eventId != null) {
        answers = contentResolver.query(EventSurveyAnswerProvider.getContentUri(gatheringId), new String[]{"survey_question_id", "answer"}, "survey_id = ? AND event_id = ?", new String[]{surveyId, eventId}, null);
      } else {
        answers = contentResolver.query(EventSurveyAnswerProvider.getContentUri(gatheringId), new String[]{"survey_question_id", "answer"}, "survey_id = ? AND event_id IS NULL", new String[]{surveyId}, null);
      }

      try {
        OutputStreamWriter writer = new OutputStreamWriter(outputStream);
        JsonWriter json = new JsonWriter(writer);

        json.beginObject();
        json.name("survey_id");
        json.value(surveyId);

        if (eventId != null) {
          json.name("event_id");
          json.value(eventId);
        }

        json.name("updated_at");
        json.value(uploadAt);

        json.name("survey_answers");
        json.beginArray();
        // Each stored answer becomes one array element; with no answers, survey_answers is an
        // empty array.
        while (answers.moveToNext()) {
          json.beginObject();
          json.name("survey_question_id");
          json.value(answers.getLong(0));
          json.name("answer");
          json.value(answers.getString(1));
          json.endObject();
        }
        json.endArray();
        json.endObject();

        writer.flush();
      } finally {
        // The finally block closes the answers cursor even when writing to the stream fails.
        answers.close();
      }
    }
  }

  /**
   * Loads one contact by uuid in its constructor and holds the row as fields for the Gson-based
   * base class. With collectFiles set, it also gathers the contact's local image files into files.
   */
  class ContactProducer extends SimpleGsonContentProducer {
    String uuid;
    String first_name;
    String last_name;
    String organization;
    String job_title;
    String phone;
    String email;
    String note;
    String color;
    Boolean user_contact;
    String avatar_image_url;
    String logo_image_url;
    String removed_at;
    String updated_at;
    List<Map> files;

    /**
     * Supplies a Gson builder with serializeNulls; Gson then writes null fields as JSON null
     * instead of dropping them.
     */
    protected GsonBuilder getGsonBuilder() {
      return new GsonBuilder().serializeNulls();
    }

    public ContactProducer(ContentResolver contentResolver, String uuid, String updatedAt, Boolean collectFiles) {
      Cursor cursor = contentResolver.query(ContactProvider.getContentUri(gatheringId, uuid), new String[]{"*"}, "uuid = ?", new String[]{uuid}, null);
      CursorHelper cursorHelper = new CursorHelper(cursor);
      // With no matching row every field stays null, including files, so the caller sends plain
      // JSON.
      if (cursor.moveToFirst()) {
        this.uuid = uuid;
        this.first_name = cursorHelper.getString("first_name");
        this.last_name = cursorHelper.getString("last_name");
        this.organization = cursorHelper.getString("organization");
        this.job_title = cursorHelper.getString("job_title");
        this.phone = cursorHelper.getString("phone");
        this.email = cursorHelper.getString("email");
        this.note = cursorHelper.getString("note");
        this.color = cursorHelper.getString("color");
        // Only a stored 1 counts as true; 0 or any other number gives false.
        this.user_contact = cursorHelper.getInt("user_contact") == 1;
        this.avatar_image_url = cursorHelper.getString("avatar_image_url");
        this.logo_image_url = cursorHelper.getString("logo_image_url");
        this.removed_at = cursorHelper.getString("removed_at");
        this.updated_at = updatedAt;

        if(collectFiles) {
          // Capacity 2 covers the two possible images, logo and avatar.
          files = new ArrayList<Map>(2);
          if (logo_image_url != null) {
            Uri imageUri = Uri.parse(logo_image_url);
            String scheme = imageUri.getScheme();
            if (scheme == null || scheme.equals("file")) {
              String logoImageUrl = imageUri.getPath();
              Map<String, String> imageFile = new HashMap<String, String>();
              imageFile.put(FILE_PATH, logoImageUrl);
              // Every local image is labelled image/jpeg, whatever its actual format.
              imageFile.put(MIME_TYPE, "image/jpeg");
              imageFile.put(PARAM_NAME, "logo");
              files.add(imageFile);
              this.logo_image_url = null;
            }
          }
          if (avatar_image_url != null) {
            Uri avatarImageUri = Uri.parse(avatar_image_url);
            String scheme = avatarImageUri.getScheme();
            if (scheme == null || scheme.equals("file")) {
              String avatarImageUrl = avatarImageUri.getPath();
              Map<String, String> imageFile = new HashMap<String, String>();
              imageFile.put(FILE_PATH, avatarImageUrl);
              imageFile.put(MIME_TYPE, "image/jpeg");
              imageFile.put(PARAM_NAME, "avatar");
              files.add(imageFile);
              this.avatar_image_url = null;
            }
          }
        }
      }
      cursor.close();
    }
  }

  /**
   * Loads the completed-task row by task id. With no match, task_id stays 0 and the string fields
   * stay null.
   */
  class CompletedTaskProducer extends SimpleGsonContentProducer {
    long task_id;
    String completed_at;
    String removed_at;
    String updated_at;

    protected GsonBuilder getGsonBuilder() {
      return new GsonBuilder().serializeNulls();
    }

    public CompletedTaskProducer(ContentResolver contentResolver, String taskId, String uploadAt) {
      Cursor cursor = contentResolver.query(CompletedTaskProvider.getContentUri(gatheringId), new String[]{"*"}, "task_id = ?", new String[]{taskId}, null);
      CursorHelper cursorHelper = new CursorHelper(cursor);
      if (cursor.moveToFirst()) {
        this.task_id = cursorHelper.getLong("task_id");
        this.completed_at = cursorHelper.getString("completed_at");
        this.removed_at = cursorHelper.getString("removed_at");
        this.updated_at = uploadAt;
      }
      cursor.close();
    }
  }

}
