package com.zenmebex.android.api;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

/**
 * Writes the producer itself as JSON, encoded as UTF-8; subclasses declare the fields to send.
 */
public class SimpleGsonContentProducer implements ContentProducer {

  protected GsonBuilder getGsonBuilder() {
    return new GsonBuilder();
  }

  @Override
  public void writeTo(OutputStream outputStream) throws IOException {
    OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
    getGsonBuilder().create().toJson(this, writer);
    // Flushed but not closed, so the output stream stays open for the caller.
    writer.flush();
  }

}
