/*
 * Caches the support action bar on creation and keeps a resumed flag, and reports each resume and
 * pause to the Application, which tracks the screen in front. The gathering getters all read the
 * Application's active gathering, so they work only after the Application has loaded its settings.
 */
package com.zenmebex.android;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.configuration.GatheringDesign;

/**
 * Base for the app's screens: the AppCompat counterpart of widget.Dialog, reporting resume and
 * pause to the Application.
 */
public class Activity extends AppCompatActivity {

	protected ActionBar actionBar;
	boolean resumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
	}

	@Override
	protected void onResume() {
		resumed = true;
		super.onResume();
		getGDApplication().onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		// The flag is cleared before the Application is told, so isActivityActive() already
		// returns false while this screen is being dropped as current.
		resumed = false;
		super.onPause();
		getGDApplication().onActivityPaused(this);
	}

	public boolean isActivityActive() {
		return resumed;
	}

	public Application getGDApplication() {
		return (Application) getApplication();
	}

	public Gathering getActiveGathering() {
		return getGDApplication().getActiveGathering();
	}

	public GatheringConfiguration getGatheringConfiguration() {
		return getActiveGathering().getConfiguration();
	}

	public GatheringDesign getGatheringDesign() {
		return getActiveGathering().getDesign();
	}
}
