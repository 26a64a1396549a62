package com.zenmebex.android.activities;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.util.UserTracker;

/**
 * A screen of one feature of the gathering; trackView() records one page view, called by the screen
 * once its title is known.
 */
public class FeatureActivity extends Activity {
	protected String featureId;

	public FeatureActivity(String featureId, boolean trackingEnabled) {
		this.featureId = featureId;
	}

	public Feature getFeature() {
		return getGatheringConfiguration().getFeatures().get(featureId);
	}

	public void trackView() {
		UserTracker.pageView(getTrackingScreen(), getTrackingTitle(), getTrackingPath());
	}

	String getTrackingScreen() {
		return featureId;
	}

	String getTrackingTitle() {
		return getFeature().getLabel();
	}

	String getTrackingPath() {
		return String.format("/apps/%d/gatherings/%d/%s", 2054, getActiveGathering().getId(), featureId);
	}
}
