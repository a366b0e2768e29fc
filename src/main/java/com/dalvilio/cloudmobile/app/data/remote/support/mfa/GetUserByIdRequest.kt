/*
 * Defines a Volley string request that looks up a user and sends no body of its own. Its only
 * header is an auth token fetched from the Android account manager when headers are built.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import android.accounts.AccountManager
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class GetUserByIdRequest(private val services: MFAServices, private val callback: MFAServicesUtils.GetUserCallbacks,
                         method: Int, url: String, listener: Response.Listener<String>,
                         errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    override fun getBodyContentType(): String = services.PROTOCOL_CONTENT_TYPE

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String?> {
        val headers = HashMap<String, String?>()
        // Reading .result blocks until the account manager returns a token, so headers must be
        // built off the main thread.
        val authToken = services.mAccountManager
                .getAuthToken(services.mAccount, "com.dalvilio.cloudmobile", true,
                        null, null).result.getString(AccountManager.KEY_AUTHTOKEN)
        headers.put(services.REQUEST_HEADER_X_AUTH_TOKEN, authToken)
        return headers
    }
}
