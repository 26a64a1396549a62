/*
 * Checks the post compose screen against the shared ApiServer. An identified visitor's post
 * reaches the server with their name as author and the screen closes. An unidentified visitor is
 * sent to VisitorIdentificationActivity. An empty post sends nothing. submit is shared with the
 * photo screen's test.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestSupport.server;
import static com.zenmebex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zenmebex.android.R;
import com.zenmebex.android.TestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostComposeActivityTest {

    /**
     * Types the text, then clicks the last child of the body field's parent. Both screens are
     * expected to lay out the submit control there.
     */
    static void submit(android.app.Activity activity, String text) {
        EditText body = (EditText) activity.findViewById(R.id.body_edit_text);
        body.setText(text);
        ViewGroup root = (ViewGroup) body.getParent();
        root.getChildAt(root.getChildCount() - 1).performClick();
    }

    @Test
    public void identifiedVisitorSendsPostAndScreenCloses() throws Exception {
        TestSupport.identify("Poster");
        final PostComposeActivity activity = Robolectric.buildActivity(PostComposeActivity.class).setup().get();
        // Records on the shared server outlive a test, so the text is made unique to find this
        // post as the newest.
        String text = "Hello from the post test " + System.nanoTime();
        submit(activity, text);
        waitUntil(() -> activity.isFinishing());

        List<JsonObject> posts = server().records(1, "posts");
        JsonObject post = posts.get(posts.size() - 1);
        assertEquals(text, post.get("text").getAsString());
        // The author is the name given to identify.
        assertEquals("Poster", post.get("author_name").getAsString());
        assertEquals(activity.getString(R.string.post_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPostSendsNothingAndUnidentifiedVisitorIsSentToIdentification() throws Exception {
        PostComposeActivity unidentified = Robolectric.buildActivity(PostComposeActivity.class).setup().get();
        // Without a stored token, opening the screen starts identification.
        assertEquals(VisitorIdentificationActivity.class.getName(),
                shadowOf(unidentified).getNextStartedActivity().getComponent().getClassName());

        TestSupport.identify("Quiet");
        PostComposeActivity activity = Robolectric.buildActivity(PostComposeActivity.class).setup().get();
        // Once identified, the screen starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        int before = server().records(1, "posts").size();
        submit(activity, "");
        // An empty post shows no dialog, keeps the screen open and leaves the server's count
        // unchanged.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        assertEquals(before, server().records(1, "posts").size());
    }
}
