/*
 * Gives fragments the active gathering, its design and the home feature settings. Each getter goes
 * through getActivity(), so the fragment must be attached. The home feature is null when the
 * settings lack "home".
 */
package com.zenmebex.android;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.data.configuration.HomeFeature;

/**
 * Base for the app's fragments; the gathering comes from the hosting activity's Application.
 */
public class Fragment extends android.support.v4.app.Fragment {

	public Gathering getActiveGathering() {
		return ((Application) getActivity().getApplication()).getActiveGathering();
	}

	public GatheringDesign getGatheringDesign() {
		return getActiveGathering().getDesign();
	}

	public HomeFeature getHomeFeature() {
		return getActiveGathering().getConfiguration().getFeatures().get("home", HomeFeature.class);
	}
}
