package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

/**
 * The launcher: the home feature's screen, which holds the AnnouncementFragment.
 */
public class MainActivity extends FeatureActivity {

	public MainActivity() {
		super("home", true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);
		setTitle(getFeature().getLabel());
		trackView();
	}
}
