/*
 * A Volley error for multi-plot monitoring requests that keeps the original error, a message and
 * the plot request that failed. getMessage returns only the custom message.
 */
package com.dalvilio.cloudmobile.network;

import com.android.volley.VolleyError;
import com.dalvilio.cloudmobile.monitoring.data.MonitoringRequestJSON;

public class PlotServerError extends VolleyError {

	public VolleyError mOriginalError;
	public String mCustomMessage;
	public MonitoringRequestJSON.MultiplePlotRequestJSON mRequestJSON;

	public PlotServerError(VolleyError volleyError,
	                       String message,
	                       MonitoringRequestJSON.MultiplePlotRequestJSON requestJSON) {
		super(volleyError.networkResponse);
		mOriginalError = volleyError;
		mCustomMessage = message;
		mRequestJSON = requestJSON;
	}

	/**
	 * Leaves every field null, so getMessage, getParentError and getRequestJSON return null.
	 */
	public PlotServerError() {
	}

	@Override
	public String getMessage() {
		return mCustomMessage;
	}

	public VolleyError getParentError(){
		return mOriginalError;
	}

	public MonitoringRequestJSON.MultiplePlotRequestJSON getRequestJSON(){
		return mRequestJSON;
	}
}
