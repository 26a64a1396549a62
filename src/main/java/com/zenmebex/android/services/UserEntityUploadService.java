/*
 * The contents of each start intent are ignored. The active gathering is read from Application,
 * and its upload processor's run() is called directly on the worker thread, so the next intent
 * waits until it returns.
 */
package com.zenmebex.android.services;

import android.app.IntentService;
import android.content.Intent;

import com.zenmebex.android.Application;
import com.zenmebex.android.api.ResourceUpload;
import com.zenmebex.android.data.configuration.Gathering;

/**
 * Sends the active gathering's queued uploads on the service's worker thread.
 */
public class UserEntityUploadService extends IntentService {

	public UserEntityUploadService() {
		super("UserEntityUploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Gathering gathering = ((Application) getApplication()).getActiveGathering();
		ResourceUpload.createUploadProcessor(gathering, getContentResolver(), getResources()).run();
	}
}
