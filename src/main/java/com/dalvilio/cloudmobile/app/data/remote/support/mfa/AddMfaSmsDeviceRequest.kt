/*
 * Defines a Volley string request that sends one phone number as a JSON body. Its headers carry a
 * host value and an auth token, and the token is fetched from the Android account manager each
 * time headers are built.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import android.accounts.AccountManager
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class AddMfaSmsDeviceRequest(private val services: MFAServices, private val phoneNumber: String, private val callback: MFAServicesUtils.AddSMSDeviceCallbacks,
                             method: Int, url: String, listener: Response.Listener<String>,
                             errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    override fun getBody(): ByteArray {
        // The outer key is two services constants joined with no separator, and phoneNumber is
        // inserted as is; for "5551234" the body is {"<key>":{"<number key>": "5551234"}}.
        val body = "{\"" + services.REQUEST_BODY_RAX_AUTH + services.REQUEST_BODY_MOBILE_PHONE + "\":{\"" + services.REQUEST_BODY_NUMBER + "\": " +
                "\"" + phoneNumber + "\"}" + "}"
        return body.toByteArray()
    }

    override fun getBodyContentType(): String = services.PROTOCOL_CONTENT_TYPE

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String?> {
        val headers = HashMap<String, String?>()
        headers.put(services.REQUEST_HEADER_HOST, services.REQUEST_HEADER_HOST_VALUE)
        // .result blocks until the account manager answers, so this must run off the main thread,
        // as Volley's network threads do.
        val authToken = services.mAccountManager
                .getAuthToken(services.mAccount, "com.dalvilio.cloudmobile", true,
                        null, null).result.getString(AccountManager.KEY_AUTHTOKEN)
        headers.put(services.REQUEST_HEADER_X_AUTH_TOKEN, authToken)
        return headers
    }
}
