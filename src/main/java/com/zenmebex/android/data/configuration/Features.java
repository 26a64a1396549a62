package com.zenmebex.android.data.configuration;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The gathering's features by id; each one is read from its settings object when asked for, and
 * is null when the settings lack it.
 */
public class Features {
	static final Gson GSON = new Gson();
	final JsonObject features;

	public Features(JsonObject features) {
		this.features = features;
	}

	public Feature get(String id) {
		return get(id, Feature.class);
	}

	public <T extends Feature> T get(String id, Class<T> type) {
		return GSON.fromJson(features.get(id), type);
	}
}
