/*
 * Checks that ContentValuesGsonProducer writes ContentValues as one flat JSON object in which
 * every value, whether int, String or boolean, becomes a JSON string.
 */
package com.zenmebex.android.api;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentValuesGsonProducerTest {

    @Test
    public void writesAFlatObjectOfStrings() throws Exception {
        ContentValues values = new ContentValues();
        values.put("count", 5);
        values.put("name", "Ann");
        values.put("on", true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ContentValuesGsonProducer(values).writeTo(out);

        // Both sides are parsed, so key order and spacing don't matter. The values 5 and true must
        // come out quoted.
        assertEquals(JsonParser.parseString("{\"count\":\"5\",\"name\":\"Ann\",\"on\":\"true\"}"),
                JsonParser.parseString(out.toString("UTF-8")));
    }
}
