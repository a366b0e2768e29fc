/*
 * Volley retry policy bound to one JSONCloudRequest. It keeps DefaultRetryPolicy's timeout and
 * backoff and adds a hook that hands 403 errors to the request's listRoles.
 */
package com.dalvilio.cloudmobile.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class CloudRetryPolicy<T> extends DefaultRetryPolicy {

	public JSONCloudRequest<T> mRequest;

	public CloudRetryPolicy(JSONCloudRequest<T> request) {
		this(request, DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	}

	public CloudRetryPolicy(JSONCloudRequest<T> request, int initialTimeoutMs,
			int maxNumRetries, float backoffMultFactor) {
		super(initialTimeoutMs, maxNumRetries, backoffMultFactor);
		mRequest = request;
	}

	public void retry(VolleyError error) throws VolleyError {
		// super.retry throws the error once no attempts remain, so listRoles runs only for
		// failures that will be retried.
		super.retry(error);

		NetworkResponse networkResponse = error.networkResponse;
		if (networkResponse != null) {
			switch (networkResponse.statusCode) {
			case 403:
				mRequest.listRoles(error);
				break;
			}
		}
	}
}
