/*
 * Checks the photo compose screen against the ApiServer that TestSupport starts once. A red JPEG
 * file is passed in as a file Uri and submitted with a caption. The test then reads the server's
 * newest photo record and its stored image. Without an image, submit shows a toast, keeps the
 * screen open and adds no record.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestSupport.server;
import static com.zenmebex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.zenmebex.android.R;
import com.zenmebex.android.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoComposeActivityTest {

    @Test
    public void identifiedVisitorUploadsCaptionedPhotoAndScreenCloses() throws Exception {
        // Stores an identification token first, so the upload goes out for an identified visitor.
        TestSupport.identify("Photographer");
        // An 80 by 60 red bitmap is compressed to a JPEG in the app's files directory and passed
        // in as a file Uri.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoComposeActivity.class)
                .putExtra("selected_image_uri", Uri.fromFile(file));
        final PhotoComposeActivity activity = Robolectric.buildActivity(PhotoComposeActivity.class, intent).setup().get();
        // The server is started once and keeps its records, so a nanoTime suffix makes this
        // caption unique. The newest record is the one from this test.
        String caption = "Caption " + System.nanoTime();
        PostComposeActivityTest.submit(activity, caption);
        waitUntil(() -> activity.isFinishing());

        List<JsonObject> photos = server().records(1, "photos");
        JsonObject photo = photos.get(photos.size() - 1);
        assertEquals(caption, photo.get("text").getAsString());
        String url = photo.get("image_url").getAsString();
        // The image id is the last path segment of image_url.
        byte[] image = server().image(Long.parseLong(url.substring(url.lastIndexOf('/') + 1)));
        // 0xFF 0xD8 is the JPEG start marker, so the upload is sent as JPEG.
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
        Bitmap uploaded = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The longer side is 600 although the source was 80 by 60, so the upload is scaled to that
        // size.
        assertEquals(600, Math.max(uploaded.getWidth(), uploaded.getHeight()));
        assertEquals(activity.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnImageTheScreenOpensAndSubmitAsksForItAgain() throws Exception {
        PhotoComposeActivity activity = Robolectric.buildActivity(PhotoComposeActivity.class).setup().get();
        // Without the image extra the screen still opens, with no preview drawable.
        assertNull(((ImageView) activity.findViewById(R.id.preview_image)).getDrawable());
        int before = server().records(1, "photos").size();
        PostComposeActivityTest.submit(activity, "No image");
        assertEquals("Sorry, please select your image again.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Comparing counts taken before and after works even though earlier tests left records
        // behind.
        assertEquals(before, server().records(1, "photos").size());
    }
}
