/*
 * Base activity for dialog-style screens that tracks whether it is resumed, reports resume and
 * pause to the Application object, and offers shortcuts to the app and active-gathering
 * configuration and design. When the active gathering changes, it closes itself and opens
 * MainActivity only if it is resumed. Design customization paints the content view's background
 * with the current design's "bg" color.
 */
package com.zenmebex.android.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenmebex.android.Application;
import com.zenmebex.android.activities.MainActivity;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.AppDesign;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.configuration.GatheringDesign;

public class Dialog extends FragmentActivity {

	boolean resumed = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// resumed is set before the superclass call here and is cleared before it in onPause, so
		// isActivityActive already shows the new state during those calls.
		resumed = true;
		super.onResume();
		getGDApplication().onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
		getGDApplication().onActivityPaused(this);
	}

	protected boolean isActivityActive() {
		return resumed;
	}

	protected void onActiveGatheringChanged() {
		if (isActivityActive()) {
			startActivity(new Intent(Dialog.this, MainActivity.class));
		}
		// finish runs in both cases, so a paused dialog closes without launching MainActivity.
		finish();
	}

	public Application getGDApplication() {
		return (Application) getApplication();
	}

	protected AppConfiguration getAppConfiguration() {
		return getGDApplication().getAppConfiguration();
	}

    protected Gathering getActiveGathering() {
        return getGDApplication().getActiveGathering();
    }

	protected GatheringConfiguration getGatheringConfiguration() {
		return getActiveGathering().getConfiguration();
	}

	public AppDesign getAppDesign() {
		return getAppConfiguration().getAppDesign();
	}

	public GatheringDesign getGatheringDesign() {
		return getActiveGathering().getDesign();
	}

	protected void applyDesignCustomizations() {
		ColorMap colors = getCurrentDesign().getColors();

		findViewById(android.R.id.content).setBackgroundColor(
				colors.getColor("bg"));

	}

	/**
	 * Defaults to the active gathering's design, so subclasses that override this change which
	 * colors applyDesignCustomizations uses.
	 */
	protected AppDesign getCurrentDesign() {
		return getGatheringDesign();
	}
}
