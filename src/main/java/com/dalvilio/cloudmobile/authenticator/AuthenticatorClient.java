/*
 * Authenticates a user against the identity service's tokens endpoint through Volley and turns the
 * reply into a Bundle of user details or an error code. Each attemptAuth overload starts a thread
 * that runs the matching blocking authenticate, which queues a JSONAuthRequest tagged with the
 * Context, waits on a RequestFuture, checks the user's roles against Constants.SUPPORTED_ROLES and
 * fills the Bundle. The outcome is posted to Callbacks through the given Handler when both are
 * non-null, and the same Bundle is returned. Failures carry an ERROR_* value under KEY_ERROR_CODE,
 * which getErrorMessageId maps to a string resource.
 */
package com.dalvilio.cloudmobile.authenticator;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvilio.cloudmobile.Constants;
import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.authenticator.AuthenticationResponseJSON.AccessJSON;
import com.dalvilio.cloudmobile.authenticator.AuthenticationResponseJSON.AccessJSON.ServiceCatalogEntryJSON;
import com.dalvilio.cloudmobile.authenticator.AuthenticationResponseJSON.AccessJSON.ServiceCatalogEntryJSON.EndpointJSON;
import com.dalvilio.cloudmobile.authenticator.AuthenticationResponseJSON.AccessJSON.UserJSON.RoleJSON;
import com.dalvilio.cloudmobile.network.JSONAuthRequest;
import com.dalvilio.cloudmobile.network.NetworkClient;
import com.dalvilio.cloudmobile.network.TwoFactorError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class AuthenticatorClient extends NetworkClient {
    public final static int TYPE_USERNAME_PASSWORD = 1;
    public final static int TYPE_SESSIONID_PIN = 2;

    public final static int USER_TYPE_CLOUD = 1;
    public final static int USER_TYPE_DEDICATED = 2;
    
    /**
     * Keys of the success Bundle; the endpoints map is stored as a serializable HashMap from
     * endpoint key to public URL.
     */
    public final static String KEY_ENDPOINTS_MAP = "endpointsMap";
    public final static String KEY_AUTHTOKEN = "authtoken";
    public final static String KEY_AUTHENTICATED_BY_ARRAY_LIST = "authenticatedBy";
    public final static String KEY_ROLES_ARRAY_LIST = "rolesArrayList";
    public final static String KEY_DEFAULT_REGION = "defaultRegion";
    
    /**
     * Keys of the failure Bundle; the session ID and factor type are filled only for
     * ERROR_TWO_FACTOR_REQ.
     */
    public final static String KEY_ERROR_CODE = "errorCode";
    public final static String KEY_SESSION_ID = "sessionId";
    public final static String KEY_MULTI_FACTOR_TYPE = "multiFactorType";
    

    /**
     * Values stored under KEY_ERROR_CODE; ERROR_AUTH is the fallback for any failure that no more
     * specific branch matches.
     */
    public final static int ERROR_AUTH = 1;
    public final static int ERROR_NETWORK = 2;
    public final static int ERROR_CREDENTIALS = 3;
    public final static int ERROR_NO_ACCESS = 4;
    public final static int ERROR_TWO_FACTOR_REQ = 5;
    public final static int ERROR_ACCOUNT_LOCKED = 6;
    public final static int ERROR_PASSWORD_RESET = 7;

    /**
     * Read once when the instance is built, so later changes to the application's auth URI are not
     * picked up unless this public field is reassigned.
     */
    public String mAuthUri = RackspaceCloudApplication.getAuthUri()+"/tokens";

    /**
     * Both methods run on the thread of the Handler given to authenticate and receive the same
     * Bundle that authenticate returns.
     */
    public interface Callbacks {
        public void onAuthenticationResult(Bundle authResult);
        public void onAuthenticationFailure(Bundle failureBundle);
    }

    // the flag is not used
    public AuthenticatorClient(RequestQueue q, ObjectMapper mapper, boolean flag) {
        super(q, mapper);
    }

    public AuthenticatorClient(RequestQueue q, ObjectMapper mapper) {
        super(q, mapper);
    }

    /**
     * Asynchronously make an authentication request and call callbacks with result in result callback.
     */
    public Thread attemptAuth(final Context context, final String username, final String password, final String displayName, final int userType, final Handler callbackHandler, final Callbacks callbacks) {
        // run the async task
        Thread t = new Thread() {
            public void run() {
                authenticate(context, username, password, displayName, userType, callbackHandler, callbacks) ;
            }
        };
            
        // The thread is returned so the caller can interrupt it; an interrupt during the wait
        // makes authenticate cancel the request, post nothing and return null.
        t.start();
        return t;
    }

    /**
     * Same flow as the first overload, but the request body is built by the caller and sent with a
     * phone PIN instead of a username and password.
     */
    public Thread attemptAuth(final Context context, final JSONObject requestJSON,final String phonePin, final int userType, final Handler callbackHandler, final Callbacks callbacks) {
        // run the async task
        Thread t = new Thread() {
            public void run() {
                authenticate(context, requestJSON, phonePin, userType, callbackHandler, callbacks) ;
            }
        };

        t.start();
        return t;
    }
    
    /**
     * Make a blocking request to authenticate the user.
     * @return the user details, or the error code on failure; null if interrupted.
     */
    public Bundle authenticate(Context context, String username, String password, String displayName, int userType, Handler handler, Callbacks callbacks) {
        ObjectMapper mapper = getObjectMapper();
        RequestFuture<AuthenticationResponseJSON> future = RequestFuture.newFuture();
        // userType is handed unchanged to JSONAuthRequest, and the future serves as both the
        // success and the error listener.
        Request<AuthenticationResponseJSON> request = new JSONAuthRequest(mapper, username, password, userType, future, future, mAuthUri);
        // The Context tag is what lets the interrupt branch cancel this request through
        // cancelAll(context).
        request.setTag(context);
        // Linking the queued request to the future means cancelling the future also cancels the
        // request.
        future.setRequest(getRequestQueue().add(request));

        Bundle userDetails = new Bundle();
        // do a blocking request
        try {
            // Blocks until Volley completes the future; attemptAuth runs this on its own thread.
            AuthenticationResponseJSON responseJSON = future.get();

            AccessJSON accessJSON = responseJSON.access;
            
            // Collects every role name; a dedicated:default role that has a tenant ID stores that
            // ID first, and the token's tenant overwrites it later when present.
            ArrayList<String> roles = new ArrayList<String>(accessJSON.user.roles.length);
            for (RoleJSON role : accessJSON.user.roles) {
            	roles.add(role.name);
            	//try assign dedicated account tenantID
            	if(role.name.equals("dedicated:default"))
            	{
            		if(role.tenantId != null)userDetails.putString("tenantId", role.tenantId);
            		
            	}
            }
            
            ArrayList<String> auth = new ArrayList<String>(accessJSON.token.authenticatedBy.length);
            for (String a : accessJSON.token.authenticatedBy) {
            	auth.add(a);
            }
            
            
            // Access is granted when any role name equals an entry of Constants.SUPPORTED_ROLES;
            // for example roles [a, b] with supported [b] pass, while an empty role list skips the
            // loop and fails.
            boolean rolesContainValidAuth = false;
            if(roles.size()>0){
	            for(String r : Constants.SUPPORTED_ROLES){
	            	if(roles.contains(r)){
	            		rolesContainValidAuth = true;
	            		break;
	            	}
	            }
	        }
            
            if (rolesContainValidAuth) {
            	
            	userDetails.putStringArrayList(KEY_ROLES_ARRAY_LIST, roles);
                userDetails.putString(KEY_AUTHTOKEN, accessJSON.token.id);
                userDetails.putStringArrayList(KEY_AUTHENTICATED_BY_ARRAY_LIST, auth);
                userDetails.putString("username", accessJSON.user.name);
                // The tenantId written here replaces any value taken from the dedicated role
                // above.
                if(accessJSON.token.tenant != null){
	                userDetails.putString("tenantName", accessJSON.token.tenant.name);
	                userDetails.putString("tenantId", accessJSON.token.tenant.id);
                }
                userDetails.putString("userId", accessJSON.user.id);
                // Endpoint URLs are flattened into a key-to-URL map so later lookups need no walk
                // through the service catalog.
                userDetails.putSerializable(KEY_ENDPOINTS_MAP, parseAuthenticationResponseJSON(responseJSON));
                userDetails.putString(KEY_DEFAULT_REGION, accessJSON.user.defaultRegion);
                if(accessJSON.user.phonePin != null){
                    userDetails.putString("phonePin", accessJSON.user.phonePin);
                }
                if(displayName!=null){
                	userDetails.putString("displayName", displayName);
                }
                if(accessJSON.user.email != null)userDetails.putString("email", accessJSON.user.email);
            } else {
            	// no supported role found
            	userDetails.putInt(KEY_ERROR_CODE, ERROR_NO_ACCESS);
            	// The Bundle still goes back to the caller with the error code, and it may also
            	// hold a tenantId from the dedicated role.
            	sendFailure(userDetails, handler, callbacks);
            	return userDetails;
            }

            sendResult(userDetails, handler, callbacks);
            // Only a successful login resets the application's last-active time.
            RackspaceCloudApplication.resetLastActiveTime();
            return userDetails;

        } catch (InterruptedException e) {
            // Interrupted while waiting: the request is cancelled through its Context tag, and
            // null is returned with no callback posted.
            getRequestQueue().cancelAll(context);
            e.printStackTrace();
            return null;
        } catch (ExecutionException e) {
            // check for wrapped exceptions from the Auth request if available
            userDetails.putInt(KEY_ERROR_CODE, ERROR_AUTH);
            // Rethrowing the cause lets the catch chain below choose the code by error type; with
            // no cause the ExecutionException itself is rethrown and lands in the Exception
            // branch. ERROR_AUTH, set beforehand, remains whenever no branch overwrites it, for
            // example an AuthFailureError with status 500 or with no network response.
            try {
                Throwable cause = e.getCause();
                if(cause != null)
                    throw cause;
                else
                    e.printStackTrace();
                throw e;
            } catch (TwoFactorError twoFactorError){
                userDetails.putInt(KEY_ERROR_CODE, ERROR_TWO_FACTOR_REQ);
                userDetails.putString(KEY_SESSION_ID, twoFactorError.getSessionId());
                userDetails.putString(KEY_MULTI_FACTOR_TYPE,twoFactorError.getFactor());
            }	catch (TimeoutError |NetworkError ne2) {
                userDetails.putInt(KEY_ERROR_CODE, ERROR_NETWORK);
            } catch (AuthFailureError afe) {
                // A 403 maps to ERROR_ACCOUNT_LOCKED; a 401 whose body contains AUTH-001 maps to
                // ERROR_PASSWORD_RESET, and any other 401 maps to ERROR_CREDENTIALS.
                if (afe.networkResponse!= null && afe.networkResponse.statusCode == 403){
                    //user account is locked
                    userDetails.putInt(KEY_ERROR_CODE, ERROR_ACCOUNT_LOCKED);
                } else if(afe.networkResponse!= null && afe.networkResponse.statusCode == 401){
                    // The response bytes are decoded with the platform default charset before the
                    // substring test.
                    if(new String(afe.networkResponse.data).contains("AUTH-001")){
                        userDetails.putInt(KEY_ERROR_CODE, ERROR_PASSWORD_RESET);
                    }else {
                        userDetails.putInt(KEY_ERROR_CODE, ERROR_CREDENTIALS);
                    }
                }
            } catch (ServerError e1) {
                userDetails.putInt(KEY_ERROR_CODE, ERROR_AUTH);
            } catch (VolleyError e3) {
                userDetails.putInt(KEY_ERROR_CODE, ERROR_AUTH);
            } catch (Exception exception) {
                userDetails.putInt(KEY_ERROR_CODE,ERROR_AUTH);
            } catch (Throwable throwable) {
                userDetails.putInt(KEY_ERROR_CODE,ERROR_AUTH);
            }
        }

        // Reached only from the ExecutionException path, after the error code has been chosen.
        sendFailure(userDetails, handler, callbacks);
        return userDetails;
    }

    /**
     * Follows the username and password overload step for step; only the request construction
     * differs, and no displayName is stored.
     */
    public Bundle authenticate(Context context, JSONObject requestJSON,final String phonePin, int userType, Handler handler, Callbacks callbacks) {
        ObjectMapper mapper = getObjectMapper();
        RequestFuture<AuthenticationResponseJSON> future = RequestFuture.newFuture();
        // The caller-built JSON body and phone PIN go to JSONAuthRequest in place of a username
        // and password.
        Request<AuthenticationResponseJSON> request = new JSONAuthRequest(mapper, future, future, mAuthUri,requestJSON, phonePin);
        request.setTag(context);
        future.setRequest(getRequestQueue().add(request));

        Bundle userDetails = new Bundle();
        // do a blocking request
        try {
            AuthenticationResponseJSON responseJSON = future.get();

            AccessJSON accessJSON = responseJSON.access;

            ArrayList<String> roles = new ArrayList<String>(accessJSON.user.roles.length);
            for (RoleJSON role : accessJSON.user.roles) {
                roles.add(role.name);
                //try assign dedicated account tenantID
                if(role.name.equals("dedicated:default"))
                {
                    // As in the other overload, a token tenant found later overwrites this
                    // dedicated tenantId.
                    if(role.tenantId != null)userDetails.putString("tenantId", role.tenantId);

                }
            }

            ArrayList<String> auth = new ArrayList<String>(accessJSON.token.authenticatedBy.length);
            for (String a : accessJSON.token.authenticatedBy) {
                auth.add(a);
            }


            boolean rolesContainValidAuth = false;
            if(roles.size()>0){
                for(String r : Constants.SUPPORTED_ROLES){
                    if(roles.contains(r)){
                        rolesContainValidAuth = true;
                        break;
                    }
                }
            }
            if (rolesContainValidAuth) {

                userDetails.putStringArrayList(KEY_ROLES_ARRAY_LIST, roles);
                userDetails.putString(KEY_AUTHTOKEN, accessJSON.token.id);
                userDetails.putStringArrayList(KEY_AUTHENTICATED_BY_ARRAY_LIST, auth);
                userDetails.putString("username", accessJSON.user.name);
                if(accessJSON.token.tenant != null){
                    userDetails.putString("tenantName", accessJSON.token.tenant.name);
                    userDetails.putString("tenantId", accessJSON.token.tenant.id);
                }
                userDetails.putString("userId", accessJSON.user.id);
                userDetails.putSerializable(KEY_ENDPOINTS_MAP, parseAuthenticationResponseJSON(responseJSON));
                userDetails.putString(KEY_DEFAULT_REGION, accessJSON.user.defaultRegion);
                if(accessJSON.user.phonePin != null){
                    userDetails.putString("phonePin", accessJSON.user.phonePin);
                }
                if(accessJSON.user.email != null)userDetails.putString("email", accessJSON.user.email);
            } else {
                // no supported role found
                userDetails.putInt(KEY_ERROR_CODE, ERROR_NO_ACCESS);
                sendFailure(userDetails, handler, callbacks);
                // The failure Bundle is returned as well as posted, so blocking callers can read
                // the code directly.
                return userDetails;
            }

            sendResult(userDetails, handler, callbacks);
            RackspaceCloudApplication.resetLastActiveTime();
            return userDetails;

        } catch (InterruptedException e) {
            // Cancels by Context tag and returns null without posting any callback.
            getRequestQueue().cancelAll(context);
            e.printStackTrace();
            return null;
        } catch (ExecutionException e) {
            // check for wrapped exceptions from the Auth request if available
            userDetails.putInt(KEY_ERROR_CODE, ERROR_AUTH);
            // Same unwrapping as the other overload: the cause picks the catch branch, and
            // ERROR_AUTH stays when nothing more specific matches.
            try {
                Throwable cause = e.getCause();
                if(cause != null)
                    throw cause;
                else
                    e.printStackTrace();
                throw e;
            } catch (TwoFactorError twoFactorError){
                userDetails.putInt(KEY_ERROR_CODE, ERROR_TWO_FACTOR_REQ);
                userDetails.putString(KEY_SESSION_ID, twoFactorError.getSessionId());
                userDetails.putString(KEY_MULTI_FACTOR_TYPE,twoFactorError.getFactor());
            }	catch (TimeoutError |NetworkError ne2) {
                userDetails.putInt(KEY_ERROR_CODE, ERROR_NETWORK);
            } catch (AuthFailureError afe) {
                if (afe.networkResponse!= null && afe.networkResponse.statusCode == 403){
                    //user account is locked
                    userDetails.putInt(KEY_ERROR_CODE, ERROR_ACCOUNT_LOCKED);
                } else if(afe.networkResponse!= null && afe.networkResponse.statusCode == 401){
                    if(new String(afe.networkResponse.data).contains("AUTH-001")){
                        userDetails.putInt(KEY_ERROR_CODE, ERROR_PASSWORD_RESET);
                    }else {
                        userDetails.putInt(KEY_ERROR_CODE, ERROR_CREDENTIALS);
                    }
                }
            } catch (ServerError e1) {
                userDetails.putInt(KEY_ERROR_CODE, ERROR_AUTH);
            } catch (VolleyError e3) {
                userDetails.putInt(KEY_ERROR_CODE, ERROR_AUTH);
            } catch (Exception exception) {
                userDetails.putInt(KEY_ERROR_CODE,ERROR_AUTH);
            } catch (Throwable throwable) {
                userDetails.putInt(KEY_ERROR_CODE,ERROR_AUTH);
            }
        }

        // Only the ExecutionException path reaches this point.
        sendFailure(userDetails, handler, callbacks);
        return userDetails;
    }
    
    /**
     * Make a blocking request to authenticate the user, without callbacks.
     * @return the user details, or the error code on failure; null if interrupted.
     */
    public Bundle authenticate(Context context, String username, String password, String displayName, int userType, Integer portDetail /* have no use */) {
        // Passing a null handler and null callbacks makes sendResult and sendFailure post nothing,
        // so the result is available only as the return value.
        return authenticate(context, username, password, displayName, userType, null, null);
    }
    
    /**
     * Send result to callback
     */
    private void sendResult(final Bundle userDetails, Handler callbackHandler, final Callbacks callbacks) {
        // Thread.interrupted() also clears the thread's interrupt flag, and an interrupted thread
        // posts nothing; when posted, the callback runs later on the Handler's thread, not on the
        // caller's.
        if (callbackHandler != null && callbacks != null && !Thread.interrupted()) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onAuthenticationResult(userDetails);
                }
            });
        }
    }

    /**
     * Send failure to callback
     */
    private void sendFailure(final Bundle userDetails, Handler callbackHandler, final Callbacks callbacks) {
        // Posts under the same conditions as sendResult and also clears the interrupt flag.
        if (callbackHandler != null && callbacks != null && !Thread.interrupted()) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onAuthenticationFailure(userDetails);
                }
            });
        }
    }

    /**
     * Maps an ERROR_* code to a string resource ID; any other value, including 0 read from a
     * Bundle without an error code, gets the unknown-error message.
     */
    public static int getErrorMessageId(int errorCode) {
        switch (errorCode) {
            case ERROR_AUTH:
                return R.string.authenticator_error_service;
            case ERROR_NETWORK:
                return R.string.authenticator_error_network;
            case ERROR_CREDENTIALS:
                return R.string.authenticator_error_credentials;
            case ERROR_NO_ACCESS:
                return R.string.authenticator_error_no_access;
            case ERROR_TWO_FACTOR_REQ:
                return R.string.two_factor_auth_sms_description;
            case ERROR_ACCOUNT_LOCKED:
                return R.string.account_locked;
            case ERROR_PASSWORD_RESET:
                return R.string.password_policy;
            default:
                return R.string.authenticator_error_unknown;
        }
    }

    /**
     * Convert the array of endpoint URL's into a hash map for quick look-up by resource key.
     */
    private HashMap<String, String> parseAuthenticationResponseJSON(AuthenticationResponseJSON authJSON) {
		// Keys come from Constants.getEndpointKey with the service name and region, and a later
		// endpoint with the same key replaces an earlier one.
		HashMap<String, String> endPointMapHash = new HashMap<String, String>(); 
		for (ServiceCatalogEntryJSON catalogEntry : authJSON.access.serviceCatalog) {
			String catalogName = catalogEntry.name;
			for (EndpointJSON endPoint : catalogEntry.endpoints) {
				// cloudMonitoring endpoints ignore their region, so all of them share one key and
				// the last one listed wins.
				String key = catalogName.equalsIgnoreCase("cloudMonitoring") ? Constants.getEndpointKey(catalogName, null) : Constants.getEndpointKey(catalogName, endPoint.region);
                endPointMapHash.put(key,  endPoint.publicURL);
			}
			// For ticketingPortal, the trimmed URL of the first endpoint is compared with a fixed
			// portal address, and on a match that address is also stored under ctTicketingUrl.
			if(catalogName.equals("ticketingPortal")&&catalogEntry.endpoints[0].publicURL.trim().equals("https://portal.cloudhost.example/tickets")){
				endPointMapHash.put("ctTicketingUrl", "https://portal.cloudhost.example/tickets");
			}
		}
        // switch the region-less servers endpoint from v1.0 to v1.1
        String cloudFileKey = Constants.getEndpointKey("cloudServers", null);
        // For example, a stored URL ending in /v1.0/123456 becomes /v1.1/123456; a URL without
        // /v1.0/ is stored back unchanged, and a missing entry is left absent.
        String v1 = endPointMapHash.get(cloudFileKey);
        if(v1!=null){
            v1 = v1.replace("/v1.0/","/v1.1/");
            endPointMapHash.put(cloudFileKey,v1);
        }
		return endPointMapHash;
    }

}
