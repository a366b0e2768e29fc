/*
 * Updates the user's phone PIN on the identity service through Volley and mirrors it into the
 * Android account's user data. The PIN cached under the "phonePin" key is checked first, so an
 * unchanged PIN succeeds without a request. Otherwise a JSON POST to the user's identity endpoint
 * goes onto the application's shared request queue. Its token is fetched from the AccountManager
 * when the headers are built, and only a successful response rewrites the cached PIN.
 */
package com.dalvilio.cloudmobile.app.data.remote.support

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.RackspaceCloudApplication

class SupportRepositoryImpl(private val context: Context) : SupportRepository {

    private val PROTOCOL_CONTENT_TYPE = "application/json"
    private val REQUEST_HEADER_X_AUTH_TOKEN = "X-Auth-Token"

    private val application = context.applicationContext as RackspaceCloudApplication
    private val mRequestQueue: RequestQueue = application.requestQueue

    private var mContext: Context
    val mAccountManager: AccountManager
    /**
     * This is captured once at construction, so a successful update writes the PIN to this account
     * even if the application's current account changes later.
     */
    val mAccount: Account? = (context.applicationContext as RackspaceCloudApplication).currentAccount
    private var IDENTITY_URL: String

    init {
        mContext = context
        mAccountManager = AccountManager.get(mContext)
        IDENTITY_URL = RackspaceCloudApplication.getAuthUri()
    }

    override fun doUpdatePhonePin(
        phonePin: String,
        callback: SupportRepository.UpdatePhonePinCallbacks
    ) {
        val userid = Constants.getUserId(context, application.currentAccount)
        val newPin = mAccountManager.getUserData(application.currentAccount, "phonePin")

        // With no cached PIN, getUserData returns null, which never equals the non-null phonePin,
        // so the request is sent.
        if (newPin == phonePin) { callback.onSuccess(); return }

        val putRequest = object : StringRequest(Request.Method.POST,
            "$IDENTITY_URL/users/$userid", Response.Listener {
            mAccountManager.setUserData(mAccount, "phonePin", phonePin)
            callback.onSuccess()
        }, Response.ErrorListener {
            callback.onFailure()
        }) {
            // For PIN 1234 the body is {"user":{"RAX-AUTH:phonePin":"1234"}}.
            override public fun getBody(): ByteArray {
                val params = HashMap<String, Any>()
                val p2 = HashMap<String, String>()
                p2["RAX-AUTH:phonePin"] = phonePin
                params["user"] = p2
                return Gson().toJson(params).toByteArray()
            }

            override fun getBodyContentType(): String {
                return PROTOCOL_CONTENT_TYPE
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                // getResult on the AccountManager future blocks until the token bundle is
                // available.
                params[REQUEST_HEADER_X_AUTH_TOKEN] = mAccountManager.getAuthToken(
                    mAccount, "com.dalvilio.cloudmobile",
                    true, null, null
                ).result.getString("authtoken")
                return params
            }
        }
        mRequestQueue.add(putRequest)
    }
}
