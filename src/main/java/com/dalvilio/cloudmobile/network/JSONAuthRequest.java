/*
 * Volley POST request that authenticates against an identity endpoint and parses the reply into
 * AuthenticationResponseJSON with Jackson. It has two modes: one constructor sends a caller-built
 * JSON object, the other builds a password or passcode body from two credential strings. Both use
 * a single attempt with a 25 second timeout and immediate priority. On a 401 carrying a session id
 * challenge, parseNetworkError replaces the failure with a TwoFactorError holding the extracted
 * session id.
 */
package com.dalvilio.cloudmobile.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dalvilio.cloudmobile.authenticator.AuthenticationResponseJSON;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Instrumented
public class JSONAuthRequest extends Request<AuthenticationResponseJSON> {
	public static final int READ_TIMEOUT = 25000;

	public static final String AUTHENTICATION_HEADER_KEY = "WWW-Authenticate";
	public static final String SESSION_ID = "OS-MF sessionId";

	public static final String PROTOCOL_CHARSET = "utf-8";
	public static final String PROTOCOL_CONTENT_TYPE = String.format(
			"application/json; charset=%s", PROTOCOL_CHARSET);
	public Response.Listener<AuthenticationResponseJSON> mListener;
	public ObjectMapper mObjectMapper;
	public String mCred1;
	public String mCred2;
	/**
	 * 1 selects a username and password body, and any other value selects a passcode body; 2 also
	 * adds the session id header.
	 */
	public int mType;

	public JSONObject authObject;

	/**
	 * Only the value identity selects the caller-supplied JSON body; the credentials constructor
	 * leaves this default, which routes getBody to the credential branch.
	 */
	public String identityCheck = " ";

	public JSONAuthRequest(ObjectMapper objectMapper,
			Response.Listener<AuthenticationResponseJSON> listener,
			Response.ErrorListener errorListener, String url,
			JSONObject authObject, String id) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mObjectMapper = objectMapper;
		identityCheck = id;
		this.authObject = authObject;
		// Zero retries means one attempt only, bounded by READ_TIMEOUT.
		setRetryPolicy(new DefaultRetryPolicy(READ_TIMEOUT, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public byte[] getBody() {

		if (identityCheck.equals("identity")) {

			try {
				// The instrumentation helper serializes JSONObject values, and the resulting text
				// is encoded as UTF-8.
				return ((!(authObject instanceof JSONObject) ? authObject
						.toString() : JSONObjectInstrumentation.toString(authObject)))
						.getBytes(PROTOCOL_CHARSET);
			} catch (UnsupportedEncodingException uee) {
				VolleyLog.wtf(
						"Unsupported Encoding while trying to get the bytes of the request body using %s",
						PROTOCOL_CHARSET);

				return null;
			}

		} else {

			String authString;

			// In passcode mode mCred2 is the passcode and mCred1 is not written to the body; the
			// format has a single placeholder, so String.format ignores the extra argument.
			if (mType == 1)
				authString = String
						.format("{\"auth\":{\"passwordCredentials\":{\"username\":%s,\"password\":%s}}}",
								JSONObject.quote(mCred1),
								JSONObject.quote(mCred2));
			else
				authString = String
						.format("{\"auth\":{\"RAX-AUTH:passcodeCredentials\":{\"passcode\":%s}}}",
								JSONObject.quote(mCred2),
								JSONObject.quote(mCred1));

			try {
				return authString.getBytes(PROTOCOL_CHARSET);
			} catch (UnsupportedEncodingException uee) {
				VolleyLog.wtf(
						"Unsupported Encoding while trying to get the bytes of the request body using %s",
						PROTOCOL_CHARSET);

				return null;
			}
		}

	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public Map<String, String> getHeaders()
			throws AuthFailureError {
		HashMap<String, String> requestHeaders = new HashMap<String, String>();

		requestHeaders.put("Host", "identity.api.rackspacecloud.com");

		if (mType == 2)
			// means 2-factor auth, so we need session id header ...
			requestHeaders.put("X-SessionId", mCred1);

		return requestHeaders;
	}

	@Override
	public Priority getPriority() {
		return Priority.IMMEDIATE;
	}

	@Override
	public Response<AuthenticationResponseJSON> parseNetworkResponse(
			NetworkResponse response) {
		AuthenticationResponseJSON result = null;
		try {
			// The body is decoded with the charset from the response headers, defaulting to UTF-8;
			// any failure, including Jackson mapping errors, becomes a ParseError.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
			result = mObjectMapper.readValue(jsonString,
					AuthenticationResponseJSON.class);

			return Response.success(result, cacheEntry);
		} catch (Exception e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}

	}

	@Override
	public VolleyError parseNetworkError(VolleyError volleyError) {
		NetworkResponse networkResponse = volleyError.networkResponse;

		String sessionId = null;

		if (networkResponse != null
				&& networkResponse.statusCode == 401) {
			String authenticateHeader = networkResponse.headers
					.get(AUTHENTICATION_HEADER_KEY);

			// Falls back to the lowercase header name in case the header map's keys are
			// lowercased.
			if (authenticateHeader == null)
				authenticateHeader = networkResponse.headers
						.get(AUTHENTICATION_HEADER_KEY.toLowerCase());

			// the session id is quoted right after the '=' sign
			if (authenticateHeader != null
					&& authenticateHeader.indexOf(SESSION_ID) == 0) {
				// Expects the header to begin with OS-MF sessionId, with the value after the first
				// '=' and an opening quote and closed by a single quote. Example: OS-MF
				// sessionId='abc', factor puts '=' at 15, so firstQuoteIndex is 17, the closing
				// quote is at 20, and sessionId is abc.
				int firstQuoteIndex = authenticateHeader.indexOf('=') + 2;
				int lastQuoteIndex = authenticateHeader.indexOf('\'',
						firstQuoteIndex);
				sessionId = authenticateHeader.substring(firstQuoteIndex,
						lastQuoteIndex);
			}
		}

		VolleyError error;
		// Any other error, including a 401 without that challenge, is returned unchanged.
		if (sessionId != null)
			error = new TwoFactorError(networkResponse, sessionId);
		else
			error = volleyError;

		return error;
	}

	@Override
	public void deliverResponse(AuthenticationResponseJSON response) {
		mListener.onResponse(response);
	}

	public JSONAuthRequest(ObjectMapper objectMapper, String cred1,
			String cred2, int credentialsType,
			Response.Listener<AuthenticationResponseJSON> listener,
			Response.ErrorListener errorListener, String url) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mObjectMapper = objectMapper;
		mCred1 = cred1;
		mCred2 = cred2;
		mType = credentialsType;
		setRetryPolicy(new DefaultRetryPolicy(READ_TIMEOUT, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	}
}
