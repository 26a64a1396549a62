package com.zenmebex.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class Scheduler {

	/**
	 * Starts the service once after the interval. A later call for the same service replaces the
	 * pending start.
	 */
	public static void scheduleExecution(Context context, Class<? extends Service> service,
			int interval, TimeUnit timeUnit) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				new Intent(context, service),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + timeUnit.toMillis(interval), pendingIntent);
	}
}
