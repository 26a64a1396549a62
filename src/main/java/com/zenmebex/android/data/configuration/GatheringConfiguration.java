/*
 * Builds a resource URI by appending the resource name, and optionally "/" and a record id, to the
 * base URL. For example, "messages" with id 7 gives ".../gatherings/1/messages/7".
 */
package com.zenmebex.android.data.configuration;

import java.net.URI;

public class GatheringConfiguration {
	final String resourceBaseUrl;
	final Features features;

	/**
	 * The base URL ends with a slash, e.g. "http://127.0.0.1:8089/gatherings/1/".
	 */
	public GatheringConfiguration(String resourceBaseUrl, Features features) {
		this.resourceBaseUrl = resourceBaseUrl;
		this.features = features;
	}

	public URI getResourceUri(String resource) {
		return URI.create(resourceBaseUrl + resource);
	}

	public URI getResourceUri(String resource, long id) {
		return URI.create(resourceBaseUrl + resource + "/" + id);
	}

	public Features getFeatures() {
		return features;
	}
}
