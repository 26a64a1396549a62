/*
 * Robolectric test of the push-message path. A GCM RECEIVE broadcast in the app's category must
 * take a wake lock and start NotificationIntentService. The test then runs that service itself and
 * waits until exactly one notification is posted and the wake lock is released. That notification
 * must show the pushed title and message and open MainActivity when tapped.
 */
package com.zenmebex.android.gcm;

import static com.zenmebex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenmebex.android.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NotificationIntentServiceTest {

    @Test
    public void pushMessageShowsNotificationOpeningHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.zenmebex.android")
                .putExtra("title", "Room change")
                .putExtra("message", "Keynote is now in Hall B"));
        // Runs the pending broadcast delivery on the main looper, so the receiver has acted before
        // the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Robolectric only records started services and doesn't run them, so the service is built
        // and started by hand below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationIntentService.class.getName(), started.getComponent().getClassName());
        // startCommand hands the recorded intent to the service, as the system would.
        Robolectric.buildService(NotificationIntentService.class, started).create().startCommand(0, 1);

        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both conditions must hold: the notification is posted, and the wake lock taken on
        // receipt is released once the service is done.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(manager).size() == 1 && !ShadowPowerManager.getLatestWakeLock().isHeld();
            }
        });
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Room change", shadowOf(notification).getContentTitle().toString());
        assertEquals("Keynote is now in Hall B", shadowOf(notification).getContentText().toString());
        // The PendingIntent's saved intent shows which activity a tap on the notification starts.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
