/*
 * Defines a Volley string request that removes an OTP device and sends no body of its own. Its
 * headers carry a host value and an auth token, fetched from the Android account manager each time
 * headers are built.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import android.accounts.AccountManager
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class RemoveMfaOtpDeviceRequest(private val services: MFAServices, private val id: String?, private val callback: MFAServicesUtils.DeleteOTPDeviceCallbacks,
                                method: Int, url: String, listener: Response.Listener<String>,
                                errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    override fun getBodyContentType(): String = services.PROTOCOL_CONTENT_TYPE

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String?> {
        val headers = HashMap<String, String?>()
        // The host header is added before the token, and both share this one map, which is
        // returned to Volley.
        headers.put(services.REQUEST_HEADER_HOST, services.REQUEST_HEADER_HOST_VALUE)
        // Reading .result blocks until the account manager answers, so this must not run on the
        // main thread.
        val authToken = services.mAccountManager
                .getAuthToken(services.mAccount, "com.dalvilio.cloudmobile", true,
                        null, null).result.getString(AccountManager.KEY_AUTHTOKEN)
        headers.put(services.REQUEST_HEADER_X_AUTH_TOKEN, authToken)
        return headers
    }
}
