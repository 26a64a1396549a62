package com.zenmebex.android.data.configuration;

import com.google.gson.JsonObject;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.data.Identification;

/**
 * The active gathering as read from the settings; init() must run before the configuration or the
 * endpoint is used.
 */
public class Gathering {
	long id;
	GatheringDesign design;
	JsonObject features;
	transient GatheringConfiguration configuration;
	transient Endpoint endpoint;

	public void init(String apiBaseUrl, Identification identification) {
		configuration = new GatheringConfiguration(apiBaseUrl + "gatherings/" + id + "/", new Features(features));
		endpoint = new Endpoint(identification);
	}

	public long getId() {
		return id;
	}

	public GatheringConfiguration getConfiguration() {
		return configuration;
	}

	public GatheringDesign getDesign() {
		return design;
	}

	public Endpoint getEndpoint() {
		return endpoint;
	}
}
