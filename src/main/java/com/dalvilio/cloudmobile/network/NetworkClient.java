/*
 * Creates JSONCloudRequest objects on a shared Volley queue with one shared ObjectMapper, either
 * with callbacks or as a RequestFuture for blocking callers. Both paths may first append a
 * cache-bust timestamp and a changes-since query parameter to the URL. The shorter overloads pass
 * bypassCache as false.
 */
package com.dalvilio.cloudmobile.network;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.fasterxml.jackson.databind.ObjectMapper;

public class NetworkClient {
	public static final int READ_TIMEOUT = 25000;
	public static final int CONNECTION_TIMEOUT = 5000;
	public static final String CHANGES_SINCE = "changes-since";
	public ObjectMapper mObjectMapper;
	public RequestQueue mRequestQueue;

	public NetworkClient(RequestQueue requestQueue, ObjectMapper objectMapper) {
		mRequestQueue = requestQueue;
		mObjectMapper = objectMapper;
	}

	/**
	 * Cancels every queued request carrying this tag; requests made by networkRequestFuture are
	 * tagged with their context.
	 */
	public void cancelRequest(Object tag) {
		mRequestQueue.cancelAll(tag);
	}

	public ObjectMapper getObjectMapper() {
		return mObjectMapper;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public <T> void networkRequest(
		int method,
		String url,
		Object bodyObject,
		Class<T> outputType,
		Context context,
		Object tag,
		Account account,
		String authToken,
		Response.Listener<Pair<T, Long>> listener,
		Response.ErrorListener listener_error,
		String changesSinceExpression,
		Request.Priority priority) {
		networkRequest(
			method, url, bodyObject,
			outputType, context,
			tag, account,
			authToken, listener, listener_error,
			changesSinceExpression, false, priority
						  );
	}

	public <T> RequestFuture<Pair<T, Long>> networkRequestFuture(
		int method,
		String url,
		Object bodyObject,
		Class<T> outputType,
		Context context,
		Account account,
		String authToken,
		String changesSinceExpression) {
		return networkRequestFuture(
			method, url, bodyObject,
			outputType, context,
			account,
			authToken,
			changesSinceExpression, false
								   );
	}

	public <T> void networkRequest(
			int method,
			String url,
			Object bodyObject,
			Class<T> outputType,
			Context context,
			Object tag,
			Account account,
			String authToken,
			Response.Listener<Pair<T, Long>> listener,
			Response.ErrorListener listener_error,
			String changesSinceExpression,
			boolean bypassCache,
			Request.Priority priority
	) {

		String finalUrl = url;
		if (bypassCache || changesSinceExpression != null) {
			Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
			if (bypassCache) {
				// The current millisecond time makes each URL distinct, so caches keyed by URL
				// miss.
				uriBuilder.appendQueryParameter("cache-bust", Long.toString(System.currentTimeMillis()));
			}
			if (changesSinceExpression != null) {
				uriBuilder.appendQueryParameter(CHANGES_SINCE, changesSinceExpression);
			}
			finalUrl = uriBuilder.build().toString();
		}

		// Volley async networking library <T>
		final JSONCloudRequest<T> request =
				new JSONCloudRequest<>(context,
				method,
				finalUrl,
				bodyObject,
				outputType,
				mObjectMapper,
				account,
				authToken,
				listener,
				listener_error,
				priority);
		// The tag lets cancelRequest cancel this request later.
		request.setTag(tag);
		mRequestQueue.add(request);
	}

	public <T> RequestFuture<Pair<T, Long>> networkRequestFuture(
		int method,
		String url,
		Object bodyObject,
		Class<T> outputType,
		Context context,
		Account account,
		String authToken,
		String changesSinceExpression,
		boolean bypassCache) {
		String finalUrl = url;
		if (bypassCache || changesSinceExpression != null) {
			Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
			if (bypassCache) {
				uriBuilder.appendQueryParameter("cache-bust", Long.toString(System.currentTimeMillis()));
			}
			if (changesSinceExpression != null) {
				uriBuilder.appendQueryParameter(CHANGES_SINCE, changesSinceExpression);
			}
			finalUrl = uriBuilder.build().toString();
		}
		// Volley async networking library <T>
		RequestFuture<Pair<T, Long>> textResponseFuture = RequestFuture.newFuture();
		// The future serves as both success and error listener. No priority is passed, so Volley's
		// default applies.
		JSONCloudRequest<T> jsonRequest = new JSONCloudRequest<>(
			context,
			method,
			finalUrl,
			bodyObject,
			outputType,
			mObjectMapper,
			account,
			authToken,
			textResponseFuture,
			textResponseFuture);
		jsonRequest.setTag(context);
		Request request = mRequestQueue.add(jsonRequest);
		// Linking the request lets cancelling the future cancel the queued request.
		textResponseFuture.setRequest(request);
		return textResponseFuture;
	}
}
