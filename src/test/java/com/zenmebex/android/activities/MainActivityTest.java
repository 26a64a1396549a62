/*
 * Checks the announcement fragment on the main screen. Messages and a tweet are shown one at a
 * time in a ViewFlipper that advances every five seconds of main-looper time and wraps around.
 * Tapping a message opens MessageActivity with that message's id. Deleting every row hides the
 * flipper.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestSupport.insert;
import static com.zenmebex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.data.providers.TweetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads the text of a view in the flipper's current child. Message and tweet children have
     * different views, so a missing id gives null instead of throwing.
     */
    static String shown(ViewFlipper flipper, int id) {
        TextView view = (TextView) flipper.getCurrentView().findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void rotatesAnnouncementsOpensMessageAndHidesWhenEmpty() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Message 40 is the newest but has an author_id, and the rotation expected below never
        // shows it. The others run from newest to oldest: 41, 42, then the tweet.
        String[][] messages = {{"40", "Reply to Ann", "2026-05-01T11:00:00Z", "9"},
                {"41", "Keynote moved", "2026-05-01T10:00:00Z", null}, {"42", "Lunch at noon", "2026-05-01T09:00:00Z", null}};
        for (String[] m : messages)
            insert(MessageProvider.getContentUri(1), "_id", m[0], "subject", m[1], "time", m[2], "body", "<b>Details</b> for " + m[1], "author_id", m[3]);
        insert(TweetProvider.getContentUri(1), "tweet_id", 7, "author_name", "Ann", "screen_name", "ann", "text", "See you there", "time", "2026-05-01T08:00:00Z");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.announcement_fragment);
        // Waits for the loaders to finish, then idles so their results reach the views.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !fragment.getLoaderManager().hasRunningLoaders();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        final ViewFlipper flipper = (ViewFlipper) fragment.getView();
        assertEquals(View.VISIBLE, flipper.getVisibility());
        assertEquals("Keynote moved", shown(flipper, R.id.subject));
        assertEquals("Details for Keynote moved", shown(flipper, R.id.body));

        // Each five-second step of looper time moves the flipper to its next child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Lunch at noon", shown(flipper, R.id.subject));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("See you there", shown(flipper, R.id.text));
        assertEquals("@ann", shown(flipper, R.id.screen_name));
        // The third step wraps back to the first message, so there are three children in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Keynote moved", shown(flipper, R.id.subject));

        flipper.getCurrentView().performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped child is message 41, and its id travels as a long extra.
        assertEquals(41L, intent.getLongExtra("message_id", 0));

        final MessageActivity message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) message.findViewById(R.id.subject)).getText().length() > 0;
            }
        });
        assertEquals("Keynote moved", ((TextView) message.findViewById(R.id.subject)).getText().toString());
        // The time is shown as the stored string, unformatted.
        assertEquals("2026-05-01T10:00:00Z", ((TextView) message.findViewById(R.id.time)).getText().toString());

        // After both tables are emptied the loaders reload, and with nothing left to show the
        // flipper is set to GONE.
        resolver.delete(MessageProvider.getContentUri(1), null, null);
        resolver.delete(TweetProvider.getContentUri(1), null, null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return flipper.getVisibility() == View.GONE;
            }
        });
    }
}
