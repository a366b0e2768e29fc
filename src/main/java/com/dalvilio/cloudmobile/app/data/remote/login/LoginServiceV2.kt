/*
 * Queries ticketing preference and permission endpoints and posts password changes, queuing every
 * request on the application's shared Volley queue. Endpoints, the queue and the current account
 * are read once from the application object at construction. getDedicatedTicketUserPref starts a
 * chain: if the user-preference call fails it falls back to the account preference, and an
 * "opt-in" of "true" from either marks the account and then fetches per-account permissions before
 * invoking the callback. Results are stored as user data on the current account through
 * AccountManager, so callers read them there after onResult. Password changes report only success
 * or failure, with no payload.
 */
package com.dalvilio.cloudmobile.app.data.remote.login

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.remote.login.LoginRepository.ChangeUserPassword
import com.dalvilio.cloudmobile.app.data.remote.login.LoginRepository.DedicatedCTPref
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.GsonRequest

import org.json.JSONObject

import java.util.HashMap

class LoginServiceV2(val mContext: Context) {

    protected val PROTOCOL_CONTENT_TYPE = "application/json"
    /**
     * Sent as the Accept header only on the accounts-list request; the preference requests send no
     * Accept header.
     */
    protected val PROTOCOL_ACCEPT_TYPE = "application/vnd.ticketing.v2+json"
    /**
     * The init block replaces this value with the application's configured URI.
     */
    private var GET_CHANGE_USER_PASSWORD_URL = "https://identity.api.rackspacecloud.com/v2.0/users/RAX-AUTH/change-pwd"
    private val REQUEST_HEADER_X_AUTH_TOKEN = "X-Auth-Token"
    private val REQUEST_HEADER_ACCOUNT_ID = "Account-ID"

    val mAccountManager: AccountManager
    val mAccount: Account?

    private val mRequestQueue: RequestQueue

    private var GET_PREF_URL: String
    private var GET_ACCOUNTS_LIST_URL: String

    init {
        // The cast throws if the application context is not that class.
        val application = mContext.applicationContext as RackspaceCloudApplication
        mAccountManager = AccountManager.get(mContext)
        // Captured once, so an account switched after construction is not seen by this instance.
        mAccount = application.currentAccount
        mRequestQueue = application.requestQueue
        GET_CHANGE_USER_PASSWORD_URL = application.changePassUri
        GET_PREF_URL = application.ticketPrefUri
        GET_ACCOUNTS_LIST_URL = application.ticketUri + "/accounts"
    }

    private fun getDedicatedTicketPermissions(callback: DedicatedCTPref) {
        val listener = Response.Listener<ConsolidatedTickets.Accounts> { response ->
            val accounts = response.accounts
            // A null or empty account list writes no user data, but the callback still runs below.
            if (accounts != null) {
                for (actt in accounts) {
                    val permission = actt?.permission
                    mAccountManager.setUserData(mAccount, "", permission)
                    // Written once per account entry with the same value, so one entry is enough
                    // to set it.
                    mAccountManager.setUserData(mAccount, "dedicatedUserHasTicketRole", "true")
                }
            }

            //Callback on success
            callback.onResult()
        }

        // Failure also ends in onResult, so the caller continues whether or not permissions were
        // fetched.
        val errorListener = Response.ErrorListener { error ->
            callback.onResult()

        }

        val headers = HashMap<String, String>()
        headers["Accept"] = PROTOCOL_ACCEPT_TYPE

        val gsonRequest = GsonRequest(mContext,
                Request.Method.GET,
                GET_ACCOUNTS_LIST_URL,
                PROTOCOL_CONTENT_TYPE,
                null,
                ConsolidatedTickets.Accounts::class.java,
                headers,
                listener,
                errorListener)

        mRequestQueue.add(gsonRequest)
    }

    fun changeUserPassword(
            username: String,
            oldPassword: String,
            newPassword: String,
            callback: ChangeUserPassword) {

        val stringRequest = object : StringRequest(Request.Method.POST, GET_CHANGE_USER_PASSWORD_URL,
                Response.Listener {
                    callback.onSuccess()
                },
                Response.ErrorListener {
                    callback.onFailure()
                }
        ) {

            override fun getBody(): ByteArray {
                // For user "u", the body is
                // {"RAX-AUTH:changePasswordCredentials":{"username":"u","password":old,"newPassword":new}}.
                val body: String = JSONObject()
                        .put("RAX-AUTH:changePasswordCredentials", JSONObject()
                                .put("username", username)
                                .put("password", oldPassword)
                                .put("newPassword", newPassword))
                        .toString()
                // Kotlin's toByteArray encodes as UTF-8 by default.
                return body.toByteArray()
            }

            override fun getBodyContentType(): String {
                return PROTOCOL_CONTENT_TYPE
            }
        }

        mRequestQueue.add(stringRequest)
    }

    fun getDedicatedTicketAccountPref(callback: DedicatedCTPref) {

        val url = "$GET_PREF_URL/ticketing/account-preferences/portal-access"
        val stringRequest = object : StringRequest(Request.Method.GET, url, Response.Listener { response ->
            val jsonResponse = JSONObjectInstrumentation.init(response)

            // optString yields an empty string for a missing key, which counts as not opted in; a
            // JSON boolean true also reads as "true".
            if (jsonResponse.optString("opt-in") == "true") {
                mAccountManager.setUserData(mAccount, "dedicatedCtTicketingRole", "true")
                // The permissions request invokes the callback itself, so it is not called here
                // too.
                getDedicatedTicketPermissions(callback)
            } else {
                callback.onResult()
            }
        }, Response.ErrorListener {
            // This is the end of the fallback chain, so an error just finishes with onResult.
            callback.onResult()
        }) {

            override fun getHeaders(): Map<String, String> {

                val headers = HashMap<String, String>()
                // Volley calls getHeaders on its network thread, and reading result blocks there
                // until the token future completes.
                headers[REQUEST_HEADER_X_AUTH_TOKEN] = mAccountManager.getAuthToken(mAccount, "com.dalvilio.cloudmobile", true, null, null).result.getString(AccountManager.KEY_AUTHTOKEN)
                // The account's stored tenantId is sent as the account identifier.
                headers[REQUEST_HEADER_ACCOUNT_ID] = mAccountManager.getUserData(mAccount, "tenantId")

                return headers
            }

            override fun getBodyContentType(): String {
                return PROTOCOL_CONTENT_TYPE
            }
        }
        mRequestQueue.add(stringRequest)
    }

    fun getDedicatedTicketUserPref(callback: DedicatedCTPref) {
        val url = "$GET_PREF_URL/ticketing/user-preferences/portal-access"
        val stringRequest = object : StringRequest(Request.Method.GET, url, Response.Listener { response ->
            val jsonResponse = JSONObjectInstrumentation.init(response)
            // Same opt-in test as the account-level request; each path through the chain ends in a
            // single onResult call.
            if (jsonResponse.optString("opt-in") == "true") {
                mAccountManager.setUserData(mAccount, "dedicatedCtTicketingRole", "true")
                getDedicatedTicketPermissions(callback)
            } else {
                callback.onResult()
            }
        }, Response.ErrorListener {
            // A failed user-level lookup falls back to the account-level preference instead of
            // finishing.
            getDedicatedTicketAccountPref(callback)
        }) {

            override fun getHeaders(): Map<String, String> {

                val headers = HashMap<String, String>()
                // Unlike the account-level request, no Account-ID header is sent here.
                headers[REQUEST_HEADER_X_AUTH_TOKEN] = mAccountManager.getAuthToken(mAccount, "com.dalvilio.cloudmobile", true, null, null).result.getString(AccountManager.KEY_AUTHTOKEN)

                return headers
            }

            override fun getBodyContentType(): String {
                return PROTOCOL_CONTENT_TYPE
            }
        }
        mRequestQueue.add(stringRequest)
    }
}
