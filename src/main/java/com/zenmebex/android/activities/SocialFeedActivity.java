/*
 * Hosts a list fragment of social posts for one entity, chosen by the feature_kind and entity_id
 * extras, and starts a fetch of that feed when first created.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.fragments.SocialFeedListFragment;

public class SocialFeedActivity extends FeatureActivity {

	long entityId;
	String featureKind;

	public SocialFeedActivity() {
		super("posts", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Social Feed");

		setContentView(R.layout.social_feed_view);

        featureKind = getIntent().getStringExtra("feature_kind");
		entityId = getIntent().getLongExtra("entity_id", 0);

        // Only on first creation: after recreation the fragment manager restores the fragment; a
        // missing kind or an id of 0 leaves the screen empty with no fetch.
        if (savedInstanceState == null && featureKind != null && entityId > 0) {
            Bundle arguments = new Bundle();
			SocialFeedListFragment fragment = new SocialFeedListFragment();
			arguments.putString("feature_id", featureKind);
			arguments.putLong("entity_id", entityId);
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.social_feed_list_fragment, fragment).commit();
			FetchResource fetchResource = new FetchResource(this, featureId);
			// FetchSocialFeed is an inner class, so it is created through this FetchResource
			// instance.
			fetchResource.new FetchSocialFeed(entityId).execute();
		}
	}

	@Override
	String getTrackingScreen() {
		// Screen name from kind and id, e.g. kind "event" with id 12 gives event/12/social_feed.
		return String.format("%s/%d/social_feed", featureKind, entityId);
	}

	@Override
	String getTrackingTitle() {
		return String.format("%s - %s", "Social Feed", featureKind);
	}

	@Override
	String getTrackingPath() {
		return String.format("/apps/%d/gatherings/%d/%s/%d/social_feed", 2054, getActiveGathering().getId(), featureKind, entityId);
	}
}
