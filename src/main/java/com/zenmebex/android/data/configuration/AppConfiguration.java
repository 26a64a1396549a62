package com.zenmebex.android.data.configuration;

/**
 * The app-wide part of the shipped settings (assets/settings.json).
 */
public class AppConfiguration {
	String api_base_url;
	AppDesign design;

	public AppDesign getAppDesign() {
		return design;
	}

	public String getApiBaseUrl() {
		return api_base_url;
	}
}
