/*
 * Authentication error that reads the second factor from the WWW-Authenticate response header and
 * keeps the response and a session id.
 */
package com.dalvilio.cloudmobile.network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class TwoFactorError extends VolleyError {

	public NetworkResponse mNetworkResponse;
	public String mFactor;
	public static final String FACTOR_VAR = "factor='";
	public static final String AUTHENTICATION_HEADER = "WWW-Authenticate";
	public static final String OTP = "OTP";
	public String mSessionId;

	public TwoFactorError(NetworkResponse response, String sessionId) {
		super(response);
		mNetworkResponse = response;
		mSessionId = sessionId;
		// SMS is the default when no header names OTP.
		mFactor = "SMS";
		parseFactor();
	}

	private void parseFactor() {
		for (String header : mNetworkResponse.headers.keySet()) {
			// The header name must match exactly, including case.
			if (!header.equals(AUTHENTICATION_HEADER)) continue;
			String value = mNetworkResponse.headers.get(header);
			if (value.contains(FACTOR_VAR)) {
				int index = value.indexOf(FACTOR_VAR);
				// Only the text from factor=' onward is checked, so for "x factor='OTP'" the
				// factor becomes OTP, while an OTP that appears only before factor=' is ignored.
				String factorValue = value.substring(index);
				if (factorValue.contains(OTP)) {
					mFactor = OTP;
				}
				break;
			}
		}
	}

	public String getFactor() {
		return mFactor;
	}

	public NetworkResponse getResponse() {
		return mNetworkResponse;
	}

	public String getSessionId() {
		return mSessionId;
	}
}
