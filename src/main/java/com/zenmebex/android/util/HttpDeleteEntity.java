/*
 * An HTTP DELETE request that can carry a request body, because it extends the Apache
 * entity-enclosing base request.
 */
package com.zenmebex.android.util;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpDeleteEntity extends HttpEntityEnclosingRequestBase {
	public final static String METHOD_NAME = "DELETE";

	public HttpDeleteEntity() {
		super();
	}

	public HttpDeleteEntity(final URI uri) {
		super();
		setURI(uri);
	}

	public HttpDeleteEntity(final String uri) {
		super();
		// URI.create throws IllegalArgumentException on a malformed string.
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
