/*
 * Fetches two values needed to sign in to a Dedicated account, using the shared request machinery
 * of RackspaceApi: the identity username for an account number and user name, and a session id.
 * Both endpoints are built once in the constructor, from the application's API root in production
 * or from the staging constant otherwise. Each request pairs a command that parses the JSON body
 * with the caller's callback, and the command hands the extracted string to that callback.
 */
package com.dalvilio.cloudmobile.services;

import android.app.Activity;

import com.android.volley.Request;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service used to log into Dedicated accounts.
 */
public class DedicatedLoginService extends RackspaceApi {

    public static final String TAG = "DedicatedLoginService";

    public static final String PRODUCTION_MYRACK_URL = "https://my.dalvilio.com";
    public static final String STAGING_MYRACK_URL = "https://staging.my.dalvilio.com";

    /**
     * Header names under which getIdentityAccount sends the account number and the user name.
     */
    public static final String ACCOUNT_NUMBER = "accountNumber";
    public static final String USERNAME = "username";

    public String mIdentityAccountEndpoint;
    public String mIdentityTokenEndpoint;

    public interface IdentityAccountCallbackInterface {
        void onDownloadFinished(String result);
    }

    /**
     * Unlike the account callback, this one also has a failure path, which is reached through
     * IdentityTokenCommand.processError.
     */
    public interface IdentityTokenCallbackInterface {
        void onDownloadFailed();

        void onDownloadFinished(String result);
    }

    public DedicatedLoginService(Activity activity, boolean isProduction) {
        super(activity);
        // Example: with isProduction false, the account endpoint becomes STAGING_MYRACK_URL
        // followed by "/portal/auth/getIdentityUsername".
        mIdentityAccountEndpoint = getIdentityAccountEndpoint(isProduction);
        mIdentityTokenEndpoint = getIdentityTokenEndpoint(isProduction);
    }

    private String getIdentityAccountEndpoint(boolean isProduction) {
        String url = isProduction ? RackspaceCloudApplication.getApiRoot() : STAGING_MYRACK_URL;
        StringBuilder builder = new StringBuilder();
        return builder.append(url).append("/portal/auth/getIdentityUsername").toString();
    }

    private String getIdentityTokenEndpoint(boolean isProduction) {
        String url = isProduction ? RackspaceCloudApplication.getApiRoot() : STAGING_MYRACK_URL;
        StringBuilder builder = new StringBuilder();
        return builder.append(url).append("/portal/auth/signinIdentityToken").toString();
    }

    public void getIdentityAccount(IdentityAccountCallbackInterface callback,
            String accountNumber, String username) {
        Map<String, String> headers = new HashMap<>();
        headers.put(ACCOUNT_NUMBER, accountNumber);
        headers.put(USERNAME, username);
        // makeNetworkRequest adds this map to the request headers after any auth token, not to the
        // URL.
        makeNetworkRequest(new IdentityAccountCommand(callback), Request.Method.GET,
                mIdentityAccountEndpoint, headers);
    }

    public void getSessionId(IdentityTokenCallbackInterface callback) {
        // No extra headers are passed, so the request carries only the X-Auth-Token header, and
        // only when a token is available.
        makeNetworkRequest(new IdentityTokenCommand(callback), Request.Method.GET,
                mIdentityTokenEndpoint, null);
    }

    //returns username for dedicated identity account
    public class IdentityAccountCommand implements NetworkResponseCommand {
        public IdentityAccountCallbackInterface mCallback;

        public IdentityAccountCommand(IdentityAccountCallbackInterface mCallback) {
            this.mCallback = mCallback;
        }

        @Override
        public void processResponse(String response) throws JSONException {
            // A body that is not JSON, or one that lacks "identityUsername", throws JSONException.
            // makeNetworkRequest turns that into processError, so the callback then receives
            // nothing.
            JSONObject mJsonResponse = new JSONObject(response);
            String result = mJsonResponse.getString("identityUsername");
            mCallback.onDownloadFinished(result);
        }

        @Override
        public void processError() {
            // errors are ignored
        }
    }

    public class IdentityTokenCommand implements NetworkResponseCommand {
        public IdentityTokenCallbackInterface mCallback;

        public IdentityTokenCommand(IdentityTokenCallbackInterface mCallback) {
            this.mCallback = mCallback;
        }

        @Override
        public void processResponse(String response) throws JSONException {
            JSONObject mJsonResponse = new JSONObject(response);
            String result = mJsonResponse.getString("sessionId");
            mCallback.onDownloadFinished(result);
        }

        @Override
        public void processError() {
            // The current account is reset before the caller is told of the failure, so
            // onDownloadFailed runs after the reset.
            RackspaceCloudApplication.resetCurrentAccount();
            mCallback.onDownloadFailed();
        }
    }
}
