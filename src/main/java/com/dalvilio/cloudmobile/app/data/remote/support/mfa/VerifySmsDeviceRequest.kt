/*
 * Builds the Volley request that submits an MFA verification code. The body nests the code in a
 * JSON object, the content type comes from MFAServices, and the headers carry a host value plus an
 * account auth token fetched on each call. Results reach the listeners passed to the constructor.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import android.accounts.AccountManager
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject

class VerifySmsDeviceRequest(
    private val services: MFAServices,
    private val code: String,
    private val phoneId: String,
    private val callback: MFAServicesUtils.VerifySmsDeviceCallbacks,
    method: Int, url: String,
    listener: Response.Listener<String>,
    errListener: Response.ErrorListener
) : StringRequest(method, url, listener, errListener) {

    override fun getBody(): ByteArray {
        // For code 123456 the body reads {"<prefix><name>":{"<code key>": "123456"}};
        // JSONObject.quote adds the quotes and escapes any quote or backslash.
        val requestBodyBuilder = StringBuilder()
            // Outer object key: RAX-AUTH prefix followed by the verification-code name
            .append("{\"").append(services.REQUEST_BODY_RAX_AUTH)
            .append(services.REQUEST_BODY_VERIFICATION_CODE).append("\":{")
            // Inner "code" entry holding the user's code as a JSON string
            .append('"').append(services.REQUEST_BODY_CODE).append("\": ")
            .append(JSONObject.quote(code))
            // Close inner and outer objects
            .append("}}")

        // Kotlin's toByteArray encodes as UTF-8.
        return requestBodyBuilder.toString().toByteArray()
    }

    override fun getBodyContentType(): String {
        return services.PROTOCOL_CONTENT_TYPE
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = mutableMapOf()
        headers[services.REQUEST_HEADER_HOST] = services.REQUEST_HEADER_HOST_VALUE
        // Reading .result blocks until the account manager returns a token, so this must run off
        // the main thread; passing true asks for a notification if authentication fails.
        headers[services.REQUEST_HEADER_X_AUTH_TOKEN] = services.mAccountManager.getAuthToken(services.mAccount,
            "com.dalvilio.cloudmobile", true, null,
            null).result.getString(AccountManager.KEY_AUTHTOKEN)

        return headers
    }
}
