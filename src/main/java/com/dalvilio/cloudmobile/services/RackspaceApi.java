/*
 * Base class for the app's services: it queues Volley string requests and routes each response or
 * failure to a NetworkResponseCommand supplied by the caller. Construction binds a request queue,
 * the account manager and the application's current account. Each request fetches an auth token
 * for that account when its headers are built, then merges the caller's params into those headers.
 * Responses are also scanned for a load balancer cookie, which is kept on the instance for
 * getLoadBalancerCookie.
 */
package com.dalvilio.cloudmobile.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;

import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Common class used to make asynchronous network requests.
 * Intended to be overridden by other services.
 */
public class RackspaceApi {
    public static final String TAG = "RackspaceApi";

    public RequestQueue mRequestQueue;
    public Account mAccount;
    public AccountManager mAccountManager;
    public String mLoadBalancerCookie;
    /**
     * Set only in the constructor. getAuthToken keeps its own count of retries for each call.
     */
    public int mTimeOutsRemaining;

    public static final int MAX_TIMEOUT_REQUESTS = 3;

    public RackspaceApi(Activity activity) {
        mRequestQueue = Volley.newRequestQueue(activity);
        mAccountManager = AccountManager.get(activity.getBaseContext());
        mAccount = ((RackspaceCloudApplication) activity.getBaseContext()
                .getApplicationContext()).getCurrentAccount();
        mTimeOutsRemaining = MAX_TIMEOUT_REQUESTS;
    }

    private String getAuthToken() {
        return getAuthToken(MAX_TIMEOUT_REQUESTS);
    }

    /**
     * future.getResult() blocks until the account manager answers. With the default of 3, each
     * InterruptedIOException counts down and retries (3→2, 2→1), and the third one reaches 0 and
     * returns null. A null account or any other exception also gives null.
     */
    private String getAuthToken(int timeOutsRemaining) {
        try {
            if (mAccount != null) {
                // Asks for a token of type "com.dalvilio.cloudmobile" with notifyAuthFailure true
                // and no callback, so the result is read from the future below.
                AccountManagerFuture<Bundle> future = mAccountManager.getAuthToken(mAccount,
                        "com.dalvilio.cloudmobile", null, true, null, null);
                Bundle authTokenBundle = future.getResult();
                return authTokenBundle.getString(AccountManager.KEY_AUTHTOKEN);
            }
        } catch (InterruptedIOException e) {
            timeOutsRemaining--;
            if (timeOutsRemaining != 0) {
                return getAuthToken(timeOutsRemaining);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    public String getLoadBalancerCookie() {
        return mLoadBalancerCookie;
    }

    public void makeNetworkRequest(final NetworkResponseCommand command, final int requestMethod,
            String url, final Map<String, String> params) {
        String requestString = "URL: " + url + " HTTP METHOD: " + requestMethod;
        Request<String> stringRequest = new StringRequest(requestMethod, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response that fails to parse is reported through processError, so it
                        // still reaches the caller. Other exceptions thrown by the command are
                        // swallowed here.
                        try {
                            command.processResponse(response);
                        } catch (JSONException e) {
                            e.toString();
                            command.processError();
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.getMessage() != null) {
                            error.getMessage();
                        }
                        // Every Volley error ends here, including a timeout after the retry set
                        // below, so each failure reaches the command.
                        command.processError();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (getAuthToken() != null) {
                    headers.put("X-Auth-Token", getAuthToken());
                }
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        headers.put(param.getKey(), param.getValue());
                    }
                }
                return headers;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                // keep the load balancer cookie
                if (response.headers != null && response.headers
                        .containsKey("Set-Cookie")) {
                    String cookieResponse = response.headers.get("Set-Cookie");
                    // Only a cookie with this prefix is kept. split(";")[0] drops the cookie's
                    // attributes, so "name=value; path=/" is stored as "name=value".
                    if (cookieResponse.startsWith("BIGipServerPOOL")) {
                        mLoadBalancerCookie = cookieResponse.split(";")[0];
                    }
                }
                // StringRequest still decodes the body as usual, and that body then reaches
                // onResponse.
                return super.parseNetworkResponse(response);
            }
        };
        // The timeout is 60 s, with one retry and a multiplier of 1. Volley adds timeout ×
        // multiplier on a retry, so the second attempt waits 120 s before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        mRequestQueue.add(stringRequest);
    }

    /**
     * Callback pair for makeNetworkRequest. processResponse receives the raw body on success, and
     * processError covers Volley errors as well as a JSONException thrown by processResponse.
     */
    public interface NetworkResponseCommand {
        void processResponse(String response) throws JSONException;

        void processError();
    }
}
