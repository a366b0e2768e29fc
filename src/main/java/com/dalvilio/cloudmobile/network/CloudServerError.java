/*
 * Volley ServerError whose message can be overridden: getMessage returns the custom text when one
 * was given and otherwise falls back to the standard message.
 */
package com.dalvilio.cloudmobile.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;

public class CloudServerError extends ServerError {

	public String mCustomMessage;

	public CloudServerError(NetworkResponse response, String customMessage) {
		super(response);
		mCustomMessage = customMessage;
	}

	@Override
	public String getMessage() {
		if (mCustomMessage != null)
			return mCustomMessage;
		else
			return super.getMessage();
	}
}
