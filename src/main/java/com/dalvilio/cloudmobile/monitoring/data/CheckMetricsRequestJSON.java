package com.dalvilio.cloudmobile.monitoring.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvilio.cloudmobile.utils.Compatibility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Request object that requests the metrics of a single check
 *
 */
public class CheckMetricsRequestJSON extends Request<ListMetricsResponseJSON> {

    public final static int READ_TIMEOUT = 25 * 1000;   // 25 sec timeout for a request
    public static final String PROTOCOL_CHARSET = "utf-8";
    public static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    public Response.Listener<ListMetricsResponseJSON> mListener;
    public ObjectMapper mObjectMapper; // only used to deserialize the JSON
    public String mAuthToken;  // auth token for the CloudMonitoring API call
    public Context mContext;   // context used to get AccountManager
    public AccountManager mAccountManager; // AccountManager for retrieving authentication token
    public Account mAccount;

    /**
     * @param objMapper used to deserialize the JSON into an object
     * @param url       of the request.
     * @param listener  Listener to receive the response
     */
    public CheckMetricsRequestJSON(ObjectMapper objMapper, String url, Context context, Account account,
                                   Response.Listener<ListMetricsResponseJSON> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mObjectMapper = objMapper;
        mContext = context;
        mAccount = account;
        mListener = listener;

        mAccountManager = AccountManager.get(mContext);

        // Zero retries means a single attempt bounded by READ_TIMEOUT. The backoff multiplier has
        // no effect without retries.
        final int noRetries = 0;
        final float backoffMultiplier = 1F;
        super.setRetryPolicy(new DefaultRetryPolicy(READ_TIMEOUT, noRetries, backoffMultiplier));
    }

    /**
     * Retrieve User's authentication token and cache it.
     */
    private void getAuthToken(VolleyError error) throws VolleyError {
        // Without an account nothing is fetched, and mAuthToken keeps its current value.
        if (mAccount != null) {
            if (mAccountManager == null) mAccountManager = AccountManager.get(mContext);

            if (mAuthToken != null) {
                // if we re-authenticate invalidate the auth token first
                mAccountManager.invalidateAuthToken("com.dalvilio.cloudmobile", mAuthToken);
            }

            Bundle bundle;

            try {
                bundle = Compatibility.getAuthBundle(mAccountManager, mAccount);

                if (bundle != null) {    // check errors
                    mAuthToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);

                    // A bundle without a token is reported as an AuthFailureError carrying the
                    // account manager's error message.
                    if (mAuthToken == null) { // re-authenticate
                        String errorMsg = bundle.getString(AccountManager.KEY_ERROR_MESSAGE);
                        throw new AuthFailureError(errorMsg);
                    }
                } else { // re-prompt for credentials
                    // A null bundle rethrows the error the caller passed in.
                    throw error;
                }
            } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                // These failures are reported to the caller as an AuthFailureError carrying the cause.
                throw new AuthFailureError(e.getMessage(), e);
            }
        }
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The token is fetched once per request object and then reused. If the lookup fails,
        // the AuthFailureError goes to the request's error listener.
        if (mAuthToken == null) {
            // request access token
            try {
                getAuthToken(new AuthFailureError());
            } catch (AuthFailureError e) {
                throw e;
            } catch (VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", mAuthToken);
        return headers;
    }

    @Override
    public Priority getPriority() {
        // IMMEDIATE lets Volley's queue take this request ahead of lower-priority requests.
        return Priority.IMMEDIATE;
    }

    @Override
    public Response<ListMetricsResponseJSON> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the body with the charset from the response headers. The cache entry is
            // built from the response's cache headers.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));

            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            ListMetricsResponseJSON listMetricsResult = mObjectMapper.readValue(jsonString, ListMetricsResponseJSON.class);

            return Response.success(listMetricsResult, entry);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(ListMetricsResponseJSON response) {
        mListener.onResponse(response);
    }

}
