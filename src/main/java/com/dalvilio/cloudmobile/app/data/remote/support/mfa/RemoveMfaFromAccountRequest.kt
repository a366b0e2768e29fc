/*
 * Defines a Volley string request that removes MFA from the account without a body of its own. Its
 * headers carry a host value and an auth token, fetched from the Android account manager each time
 * headers are built.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import android.accounts.AccountManager
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class RemoveMfaFromAccountRequest(private val services: MFAServices, private val callback: MFAServicesUtils.RemoveMFAFromAccountCallbacks,
                                  method: Int, url: String, listener: Response.Listener<String>,
                                  errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    override fun getBodyContentType(): String = services.PROTOCOL_CONTENT_TYPE

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String?> {
        val headers = HashMap<String, String?>()
        // The host header is put in first; the token header follows and does not replace it, as
        // the keys are different constants.
        headers.put(services.REQUEST_HEADER_HOST, services.REQUEST_HEADER_HOST_VALUE)
        // Reading .result blocks until the token arrives, so this relies on Volley building
        // headers on a network thread.
        val authToken = services.mAccountManager
                .getAuthToken(services.mAccount, "com.dalvilio.cloudmobile", true,
                        null, null).result.getString(AccountManager.KEY_AUTHTOKEN)
        headers.put(services.REQUEST_HEADER_X_AUTH_TOKEN, authToken)
        return headers
    }
}
