/*
 * Sends an object serialized to JSON by a shared Jackson ObjectMapper and parses the reply into
 * the requested class, paired with the server's Date time. Each request carries an X-Auth-Token
 * header; when no token was given, one is fetched from AccountManager for the account while
 * headers are built. Error responses pass through parseNetworkError, which turns known HTTP status
 * codes or a JSON "message" field into a CloudServerError, or a PlotServerError for multi-plot
 * monitoring requests. A 202 that arrives as an error is parsed and delivered as a success before
 * the error listener runs. listRoles re-fetches the user's roles, compares them with the stored
 * ones and always ends by throwing.
 */
package com.dalvilio.cloudmobile.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvilio.cloudmobile.Constants;
import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.authenticator.AuthenticationResponseJSON;
import com.dalvilio.cloudmobile.monitoring.data.MonitoringRequestJSON;
import com.dalvilio.cloudmobile.monitoring.data.MonitoringResponseJSON;
import com.dalvilio.cloudmobile.utils.Compatibility;
import com.dalvilio.cloudmobile.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * The result pairs the parsed body with the server time in milliseconds; both are null for Void
 * output, and the time is null when there is no cache entry.
 */
public class JSONCloudRequest<T> extends Request<Pair<T, Long>> {
	public static final String TAG = Logger.makeLogTag(JSONCloudRequest.class);
	public static final int READ_TIMEOUT = 25000;

	public Account mAccount;
	public AccountManager mAccountManager;
	public Priority mPriority;
	/**
	 * Sent as X-Auth-Token. When null, getHeaders fills it through getAuthToken, which also
	 * invalidates any old value in AccountManager before fetching a new one.
	 */
	public String mAuthToken;
	public Context mContext;
	public ObjectMapper mObjectMapper;
	/**
	 * Request body, serialized by getBody. When the output type is MultiplePlotResponseJSON it
	 * must be a MultiplePlotRequestJSON, because parseNetworkError casts it.
	 */
	public Object mObject;
	public Response.Listener<Pair<T, Long>> mListener;
	public Class<T> mOutputType;

	public static final String PROTOCOL_CHARSET = "utf-8";
	public static final String PROTOCOL_CONTENT_TYPE =
		String.format("application/json; charset=%s", PROTOCOL_CHARSET);


	public JSONCloudRequest(Context context,
	                        int method,
	                        String url,
	                        Object object,
	                        Class<T> outputType,
	                        ObjectMapper objectMapper,
	                        Account account,
	                        String authToken,
	                        Response.Listener<Pair<T, Long>> listener,
	                        Response.ErrorListener listener_errror) {
		super(method, url, listener_errror);
		// A null priority makes getPriority fall back to Volley's default.
		init(context, object, outputType, objectMapper, account, authToken, listener, null);
	}

	public JSONCloudRequest(Context context,
	                        int method,
	                        String url,
	                        Object object,
	                        Class<T> outputType,
	                        ObjectMapper objectMapper,
	                        Account account,
	                        String authToken,
	                        Response.Listener<Pair<T, Long>> listener,
	                        Response.ErrorListener listener_errror,
	                        Priority priority ) {
		super(method, url, listener_errror);
		init(context, object, outputType, objectMapper, account, authToken, listener, priority);
	}

	private void init(Context context,
	                  Object object,
	                  Class<T> outputType,
	                  ObjectMapper objectMapper,
	                  Account account,
	                  String authToken,
	                  Response.Listener<Pair<T, Long>> listener,
	                  Priority priority) {
		// The policy is handed this request, so it can act on the request during retries.
		setRetryPolicy(new CloudRetryPolicy<T>(this,
			READ_TIMEOUT,
			1,
			1));

		mContext = context;
		mListener = listener;
		mOutputType = outputType;
		mObject = object;
		mAccount = account;
		mAuthToken = authToken;
		mObjectMapper = objectMapper;
		mPriority = priority;
		// Gives getAuthToken and isCloudBlockStorageEndpoint an AccountManager bound to mContext.
		mAccountManager = AccountManager.get(mContext);
	}

	/*
	 * Maps HTTP error codes to user-facing messages; a "message" field in the
	 * response body is preferred where no fixed message applies.
	 */
	@Override
	public VolleyError parseNetworkError(final VolleyError volleyError) {
		VolleyError error = null;
		final NetworkResponse networkResponse = volleyError.networkResponse;
		String message = null;
		if (networkResponse != null) {
			final int statusCode = networkResponse.statusCode;
			// 202 and 401 skip all message mapping and the wrapping below, and go straight to
			// Volley's default handling.
			switch (statusCode) {
				case 202:
					return super.parseNetworkError(volleyError);
				case 401:
					return super.parseNetworkError(volleyError);
			}
			// Any failure here, such as an empty or non-JSON body, is only printed and leaves
			// message null. findValue searches the whole tree, so {"itemNotFound":{"message":"x"}}
			// gives "x".
			try {
				final String responseString = new String(networkResponse.data,
					HttpHeaderParser.parseCharset(networkResponse.headers, PROTOCOL_CHARSET));
				final JsonNode errorMessageNode = mObjectMapper.readTree(responseString)
					.findValue("message");
				if (errorMessageNode != null) {
					message = errorMessageNode.asText();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 405, 409, 413 and 404 use a fixed string only when the body had no message. 403, 500
			// and 503 always replace the body's message. Other codes keep whatever the body gave,
			// or nothing.
			switch (statusCode) {
				case 405:
					if (message == null) {
						message = mContext.getString(R.string.method_not_allowed);
					}
					break;
				case 409:
					if (message == null) {
						message = mContext.getString(R.string.build_in_progress);
					}
					break;
				case 413:
					if (message == null) {
						message = mContext.getString(R.string.overlimit);
					}
					break;
				case 404:
					if (message == null) {
						message = mContext.getString(R.string.item_not_found);
					}
					break;
				case 403:
					// The 403 text depends on whether this URL starts with any stored block
					// storage endpoint.
					if (isCloudBlockStorageEndpoint()) {
						message = mContext.getString(R.string.forbidden_cloud_block_storage);
					} else {
						message = mContext.getString(R.string.forbidden);
					}
					break;
				case 500:
					message = mContext.getString(R.string.server_capacity_unavailable);
					break;
				case 503:
					message = mContext.getString(R.string.service_unanvailable);
					break;
			}

		}

		// Plot requests always get a PlotServerError, even with a null message or no network
		// response, so the caller gets back the plot request that failed.
		if(mOutputType == MonitoringResponseJSON.MultiplePlotResponseJSON.class) {
			error = new PlotServerError(volleyError,
				message,
				((MonitoringRequestJSON.MultiplePlotRequestJSON) this.mObject));
			return error;
		}
		else if (message != null) {
			error = new CloudServerError(networkResponse, message);
			return error;
		}
		return volleyError;
	}

	@Override
	public byte[] getBody() {
		String s = null;
		try {

			// Serialization or encoding failures are only logged, and the method returns null,
			// meaning no body is sent.
			s = mObjectMapper.writeValueAsString(mObject);
			return s.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
			VolleyLog.wtf("Unsupported Encoding while trying to get the bytes " +
				"of %s using %s", s, PROTOCOL_CHARSET);
		} catch (JsonProcessingException e) {
			VolleyLog.wtf(e.getMessage());
		}
		return null;
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public void deliverError(VolleyError error) {
		final NetworkResponse networkResponse = error.networkResponse;
		if (networkResponse != null) {
			final int statusCode = networkResponse.statusCode;
			// A 202 body is parsed like a normal response and handed to the success listener; if
			// parsing fails, the listener receives null. The error listener is still called
			// afterwards below.
			if (statusCode == 202) {
				final Pair<T, Long> result = parseNetworkResponse(networkResponse).result;
				deliverResponse(result);
			}
		}
		super.deliverError(error);
		return;
	}

	@Override
	public Map<String, String> getHeaders() {
		// Token failures are only printed, so the header below may carry a null token.
		if (mAuthToken == null) {
			try {
				getAuthToken(new AuthFailureError());
			} catch (VolleyError e) {
				e.printStackTrace();
			}
		}
		Map<String, String> headers = new HashMap<>();
		headers.put("X-Auth-Token", mAuthToken);
		headers.put("Content-Type", "application/json" + ";charset=" + PROTOCOL_CHARSET);
		return headers;
	}

	@Override
	public Request.Priority getPriority() {
		if (mPriority != null)
			return mPriority;
		return super.getPriority();
	}

	/**
	 * Does nothing without an account. Any current token is first invalidated in AccountManager so
	 * it is dropped from the cache, then Compatibility.getAuthBundle supplies a fresh one. A null
	 * bundle rethrows the error passed in; a bundle without a token throws AuthFailureError
	 * carrying the bundle's error message.
	 */
	private void getAuthToken(VolleyError volleyError) throws VolleyError {
		if (mAccount != null) {
			if (mAccountManager == null)
				mAccountManager = AccountManager.get(mContext);
			if (mAuthToken != null) {
				mAccountManager.invalidateAuthToken("com.dalvilio.cloudmobile", mAuthToken);
			}
			try {
				Bundle bundle = Compatibility.getAuthBundle(mAccountManager, mAccount);
				if (bundle == null)
					throw volleyError;
				mAuthToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
				if (mAuthToken == null) {
					String errorMessage = bundle.getString(AccountManager.KEY_ERROR_MESSAGE);
					throw new AuthFailureError(errorMessage);
				}
			} catch (OperationCanceledException e) {
				e.printStackTrace();
			} catch (AuthenticatorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

    /**
     * Checks the URL against the block storage endpoint stored in the account's user data for
     * every region, and matches on prefix; an account with no stored endpoints gives false.
     */
    private boolean isCloudBlockStorageEndpoint() {
        if (mAccount == null) return false;
        Constants.Region[] allRegions = Constants.Region.values();
        for (Constants.Region r : allRegions) {
            final String endpointKey = Constants.getEndpointKey("cloudBlockStorage", r.getName());
            final String endpoint = mAccountManager.getUserData(mAccount, endpointKey);
            if (endpoint != null && getUrl().startsWith(endpoint)) return true;
        }
        return false;
    }

	/**
	 * Volley<br/>
	 * Subclasses can override this method to parse 'networkResponse' and return
	 * an appropriate response type. This method will be called from a worker
	 * thread. The response will not be delivered if you return null.
	 *
	 * @param response
	 *            Response from the network
	 * @return The parsed response, or an error response if parsing fails
	 */
	@Override
	public Response<Pair<T, Long>> parseNetworkResponse(
		NetworkResponse response) {
		// Serialize all the way back to the requested type

		Cache.Entry cacheEntry =
			HttpHeaderParser
				.parseCacheHeaders(response);

		// Void output skips body parsing entirely, which suits replies that have no JSON body.
		if (mOutputType == Void.class)
			return Response.success(new Pair<T, Long>(null, null), cacheEntry);

		Long serverTime = null;
		String json;
		try {
			json = new String(response.data,
				HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			// Charset comes from the Content-Type header, defaulting to utf-8.
			T object = mObjectMapper.readValue(json, mOutputType);

			if (cacheEntry != null) {
				// serverDate is Volley's parsed Date header in milliseconds.
				serverTime = cacheEntry.serverDate;
			}
			return Response.success(new Pair<>(object, serverTime), cacheEntry);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (JsonMappingException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (JsonParseException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (IOException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public void deliverResponse(Pair<T, Long> textResponsePair) {
		// For futures the listener is the RequestFuture, so this completes its get().
		mListener.onResponse(textResponsePair);
	}

	/**
	 * With an account set, this never returns normally. It throws the given error when the
	 * monitoring, nova and legacyCompute roles all match the stored ones. It throws
	 * RoleChangeError when any role differs or the fetch fails. The calling thread blocks until
	 * the roles request finishes.
	 */
	public void listRoles(VolleyError volleyError) throws VolleyError {
		if (mAccount == null)
			return;
		String id = mAccountManager.getUserData(mAccount, "userId");
		// Built from the auth URI and the account's stored userId, for example authUri +
		// "/users/42/roles".
		String url = RackspaceCloudApplication.getAuthUri() + "/users/" + id + "/roles";
		RequestFuture<Pair<ListRolesResponseJSON, Long>> rolesResponseFuture =
			RequestFuture.newFuture();
		JSONCloudRequest<ListRolesResponseJSON> listRoles =
			new JSONCloudRequest<>(
				mContext,
				Method.GET,
				url,
				null,
				ListRolesResponseJSON.class,
				mObjectMapper,
				mAccount,
				mAuthToken,
				rolesResponseFuture,
				rolesResponseFuture);
		// Tagged with the context, so cancelling by that context cancels this lookup too.
		listRoles.setTag(mContext);
		Request request = ((RackspaceCloudApplication) mContext.getApplicationContext())
			.getRequestQueue().add(listRoles);
		rolesResponseFuture.setRequest(request);
		String monitoringRole =
			mAccountManager.getUserData(mAccount, Constants.getRoleKey("monitoring"));
		String cloudServersRole =
			mAccountManager.getUserData(mAccount, Constants.getRoleKey("nova"));
		String legacyComputeRole =
			mAccountManager.getUserData(mAccount, Constants.getRoleKey("legacyCompute"));
		try {
			// get() has no timeout; a failed request surfaces as ExecutionException.
			Pair<ListRolesResponseJSON, Long> rolesResponsePair = rolesResponseFuture.get();
			ListRolesResponseJSON listRolesResponse = rolesResponsePair.first;
			ArrayList<String> roles = new ArrayList<>(listRolesResponse.roles.length);
			for (AuthenticationResponseJSON.AccessJSON.UserJSON.RoleJSON role : listRolesResponse
				.roles) {
				roles.add(role.name);
			}
			String newMonitoringRole = Constants.getProductRole(roles, "monitoring");
			String newCloudServersRole = Constants.getProductRole(roles, "nova");
			String newLegacyComputeRole = Constants.getProductRole(roles, "legacyCompute");
			// Roles compare case-insensitively, and both being null counts as a match. Stored
			// "Admin" against new "admin" matches; stored null against new "admin" leads to
			// RoleChangeError.
			if (((monitoringRole != null && monitoringRole.equalsIgnoreCase(newMonitoringRole)) ||
					(monitoringRole == null && newMonitoringRole == null)) &&
				((cloudServersRole != null && cloudServersRole.equalsIgnoreCase(newCloudServersRole)) ||
					(cloudServersRole == null && newCloudServersRole == null)) &&
				((legacyComputeRole != null
					&& legacyComputeRole.equalsIgnoreCase(newLegacyComputeRole)) ||
					(legacyComputeRole == null && newLegacyComputeRole == null))) {
				throw volleyError;
			} else {
				throw new RoleChangeError();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag that get() cleared before reporting the failure.
			Thread.currentThread().interrupt();
			throw new RoleChangeError();
		} catch (ExecutionException e) {
			e.printStackTrace();
			throw new RoleChangeError();
		}
	}
}
