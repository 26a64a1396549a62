/*
 * Each intent is handled on the IntentService worker thread. The code ensures the channel, builds
 * the tap intent, posts the notification from the "title" and "message" extras, and then completes
 * the wakeful intent.
 */
package com.zenmebex.android.gcm;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.MainActivity;

/**
 * Shows a pushed message as a notification that opens the home screen, then releases the wake
 * lock that BroadcastReceiver took.
 */
public class NotificationIntentService extends IntentService {
	/**
	 * The same id is used to create the channel and to build the notification, so the two must
	 * stay equal.
	 */
	static final String CHANNEL_ID = "messages";
	/**
	 * A fixed id means each new message replaces the one already shown instead of adding another.
	 */
	static final int NOTIFICATION_ID = 1;

	public NotificationIntentService() {
		super("NotificationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels exist only from API 26 on. Creating a channel that already exists does not
		// change its importance, so doing this for every message is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
		}

		// FLAG_IMMUTABLE is required when targeting API 31 or later.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());

		// This runs last, after notify, so the wake lock is held until the notification is posted.
		BroadcastReceiver.completeWakefulIntent(intent);
	}
}
