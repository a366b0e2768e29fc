/*
 * Defines a Volley string request that asks for MFA bypass codes with a JSON body. Its only header
 * is an auth token fetched from the Android account manager when headers are built, and no host
 * header is added.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import android.accounts.AccountManager
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class GenerateMfaBypassCodesRequest(private val services: MFAServices, private val callback: MFAServicesUtils.GenerateMFABypassCodesCallbacks,
                                    method: Int, url: String, listener: Response.Listener<String>,
                                    errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    override fun getBody(): ByteArray {
        // The requested count is always 10, sent as the JSON string "10" rather than a number,
        // under a key made of two services constants joined together.
        val body = "{\"" + services.REQUEST_BODY_RAX_AUTH + services.REQUEST_BODY_BYPASS_CODES + "\":{\"" + services.REQUEST_BODY_NUMBER_OF_BYPASS_CODES +
                "\": " + "\"10\"}" + "}"
        return body.toByteArray()
    }

    override fun getBodyContentType(): String = services.PROTOCOL_CONTENT_TYPE

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String?> {
        val headers = HashMap<String, String?>()
        // getAuthToken with notifyAuthFailure true returns a future, and reading .result blocks
        // the calling thread until a token or an exception comes back.
        val authToken = services.mAccountManager
                .getAuthToken(services.mAccount, "com.dalvilio.cloudmobile", true,
                        null, null).result.getString(AccountManager.KEY_AUTHTOKEN)
        headers.put(services.REQUEST_HEADER_X_AUTH_TOKEN, authToken)
        return headers
    }
}
