/*
 * Robolectric tests of the social feed screen. The first posts feed entries over HTTP to the
 * TestSupport server and stores one more post in the local provider. It then starts the activity
 * for one entity and checks that the list shows exactly the two server posts of that entity. The
 * second starts the activity with no entity id and expects no fragment to be added.
 */
package com.zenmebex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.TestSupport;
import com.zenmebex.android.data.providers.PostProvider;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialFeedActivityTest {

    @Test
    public void listsTheFetchedPostsOfItsEntityOnly() throws Exception {
        TestSupport.server();
        // Derives an id that differs between runs, so posts from earlier runs against the same
        // server don't match: a nanoTime of 5000000000123 gives 1000 + 123 = 1123. Then entityId +
        // 1 and entityId + 2 stand for other events.
        long entityId = 1000 + System.nanoTime() % 1000000000L;
        post("events", entityId, "Ann", "First feed post");
        post("events", entityId, "Bob", "Second feed post");
        // Same kind but a neighbouring entity, so this post must not be listed.
        post("events", entityId + 1, "Cy", "Post of another event");
        // This post is stored only locally, for yet another entity. The final assertion expects it
        // to stay out of the list.
        TestSupport.insert(PostProvider.getContentUri(1), "feature_kind", "events", "entity_id", entityId + 2, "text", "Stored post of another event");

        SocialFeedActivity activity = Robolectric.buildActivity(SocialFeedActivity.class,
                new Intent().putExtra("feature_kind", "events").putExtra("entity_id", entityId)).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The posts appear only after setup returns, so the test polls until the list holds two
        // rows.
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        // A set keeps the check independent of the order in which the posts are listed.
        Set<String> shown = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.social_feed_author)).getText() + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.social_feed_text)).getText());
        }
        assertEquals(new HashSet<String>(Arrays.asList("Ann: First feed post", "Bob: Second feed post")), shown);
    }

    @Test
    public void staysEmptyWithoutAPositiveEntityId() {
        SocialFeedActivity activity = Robolectric.buildActivity(SocialFeedActivity.class,
                new Intent().putExtra("feature_kind", "events")).setup().get();
        // With no entity_id extra, the activity is expected to add no fragment at all.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    /**
     * Creates one post on the server with a JSON POST and asserts the status is 201 Created. The
     * values are pasted into the JSON unescaped, so they must contain no quotes or backslashes.
     */
    private static void post(String kind, long entityId, String author, String text) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestSupport.baseUrl() + "gatherings/1/posts").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(String.format("{\"text\":\"%s\",\"feature_kind\":\"%s\",\"entity_id\":%d,\"author_name\":\"%s\"}",
                text, kind, entityId, author).getBytes("UTF-8"));
        out.close();
        // getResponseCode completes the exchange and reads the status, so a failed upload fails
        // the test here.
        assertEquals(201, connection.getResponseCode());
    }
}
