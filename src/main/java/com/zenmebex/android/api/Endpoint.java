/*
 * Wraps Apache HttpClient. post and put send a ContentProducer's output as a JSON body,
 * multipartPost sends the builder's multipart entity, and get sends no body. All four go through
 * execute, which adds the X-Visitor-Token header whenever the shared Identification holds a token.
 * The caller owns the returned response and must consume its entity.
 */
package com.zenmebex.android.api;

import com.zenmebex.android.data.Identification;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends requests to the gathering's API server, with the visitor's token once there is one. Each
 * request gets its own client.
 */
public class Endpoint {
	/**
	 * The Application's shared instance, so a token stored after this endpoint was built is used
	 * by the next request.
	 */
	final Identification identification;

	public Endpoint(Identification identification) {
		this.identification = identification;
	}

	public HttpResponse post(URI uri, ContentProducer producer) throws IOException {
		return executeJson(new HttpPost(uri), producer);
	}

	public HttpResponse put(URI uri, ContentProducer producer) throws IOException {
		return executeJson(new HttpPut(uri), producer);
	}

	public HttpResponse multipartPost(URI uri, MultipartEntityBuilder builder) throws IOException {
		HttpPost request = new HttpPost(uri);
		request.setEntity(builder.build());
		return execute(request);
	}

	public HttpResponse get(URI uri) throws IOException {
		return execute(new HttpGet(uri));
	}

	public boolean isAuthenticated() {
		return identification.isAuthenticated();
	}

	/**
	 * 201 is a created record; 200 is also taken as accepted.
	 */
	public static boolean wasCreated(HttpResponse response) {
		int statusCode = response.getStatusLine().getStatusCode();
		return statusCode == 200 || statusCode == 201;
	}

	HttpResponse executeJson(HttpEntityEnclosingRequestBase request, ContentProducer producer) throws IOException {
		// EntityTemplate calls the producer's writeTo only when the request is sent, so the body
		// is written straight to the connection and its length is not known in advance.
		EntityTemplate entity = new EntityTemplate(producer);
		entity.setContentType("application/json");
		request.setEntity(entity);
		return execute(request);
	}

	HttpResponse execute(HttpUriRequest request) throws IOException {
		// Checked on every request, so only requests made after identification carry the token.
		if (isAuthenticated()) {
			request.setHeader("X-Visitor-Token", identification.getToken());
		}
		return new DefaultHttpClient().execute(request);
	}
}
