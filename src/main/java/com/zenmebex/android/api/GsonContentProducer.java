/*
 * Streams any object as UTF-8 JSON produced by Gson, for use as an HTTP entity body.
 */
package com.zenmebex.android.api;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

public class GsonContentProducer implements ContentProducer {

  final Object object;
  final Gson gson;

  public GsonContentProducer(Object object) {
    this.object = object;
    this.gson = new Gson();
  }

  @Override
  public void writeTo(OutputStream outputStream) throws IOException {
    OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
    gson.toJson(object, writer);
    // The writer is flushed rather than closed, so the buffered bytes reach the stream while the
    // caller keeps ownership of it.
    writer.flush();
  }

}
