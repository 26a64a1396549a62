/*
 * Streams a ContentValues as one flat JSON object for an HTTP entity, with each value converted to
 * a string by toString.
 */
package com.zenmebex.android.api;

import android.content.ContentValues;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

import org.apache.http.entity.ContentProducer;

public class ContentValuesGsonProducer implements ContentProducer {

  final ContentValues contentValues;

  public ContentValuesGsonProducer(ContentValues contentValues) {
    this.contentValues = contentValues;
  }

  @Override
  public void writeTo(OutputStream outputStream) throws IOException {
    OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream);
    JsonWriter jsonWriter = new JsonWriter(outputWriter);
    jsonWriter.beginObject();
    for (Map.Entry<String, Object> item : contentValues.valueSet()) {
      jsonWriter.name(item.getKey());
      // Numbers are sent as text; for example, id 5 is written as "id":"5". Entries follow
      // valueSet's iteration order.
      jsonWriter.value(item.getValue().toString());
    }
    jsonWriter.endObject();
    // The writer is flushed but not closed, so the caller's stream stays open.
    outputWriter.flush();
  }

}
