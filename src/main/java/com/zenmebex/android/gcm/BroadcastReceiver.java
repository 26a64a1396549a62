/*
 * Forwards each received broadcast to NotificationIntentService while holding a wake lock.
 */
package com.zenmebex.android.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class BroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Reuses the incoming intent, so the service gets its original action and extras.
		intent.setClass(context, NotificationIntentService.class);
		startWakefulService(context, intent);
		setResultCode(Activity.RESULT_OK);
	}
}
