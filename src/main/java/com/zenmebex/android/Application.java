/*
 * onCreate runs once per process and parses settings.json into a single JSON object. It maps the
 * top-level fields to AppConfiguration and the "gathering" member to Gathering. It then
 * initialises that gathering with the API base URL and the shared Identification, so every screen
 * and request uses the same token. A missing or unreadable asset stops start-up with a
 * RuntimeException. The current screen is set and cleared only through the resume and pause calls
 * from Activity.
 */
package com.zenmebex.android;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenmebex.android.data.Identification;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.PreferencesHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Loads the shipped settings (assets/settings.json) once and keeps the screen now in front.
 */
public class Application extends android.app.Application {
	AppConfiguration appConfiguration;
	Gathering activeGathering;
	Identification identification;
	PreferencesHelper preferences;
	android.app.Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		identification = new Identification(this);
		preferences = new PreferencesHelper(this);
		try {
			Reader reader = new InputStreamReader(getAssets().open("settings.json"), "UTF-8");
			Gson gson = new Gson();
			JsonObject settings = gson.fromJson(reader, JsonObject.class);
			reader.close();
			appConfiguration = gson.fromJson(settings, AppConfiguration.class);
			activeGathering = gson.fromJson(settings.get("gathering"), Gathering.class);
			activeGathering.init(appConfiguration.getApiBaseUrl(), identification);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public AppConfiguration getAppConfiguration() {
		return appConfiguration;
	}

	public Gathering getActiveGathering() {
		return activeGathering;
	}

	public Identification getIdentification() {
		return identification;
	}

	public PreferencesHelper getPreferences() {
		return preferences;
	}

	public void onActivityResumed(android.app.Activity activity) {
		currentActivity = activity;
	}

	public void onActivityPaused(android.app.Activity activity) {
		// Clears only if the pausing screen is still the current one, so a pause that arrives
		// after another screen has resumed does not wipe the newer screen.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	public android.app.Activity getCurrentActivity() {
		return currentActivity;
	}
}
