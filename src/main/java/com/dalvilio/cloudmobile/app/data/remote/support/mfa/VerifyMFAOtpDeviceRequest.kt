/*
 * Volley string request that submits an OTP code to verify an MFA device. The code goes into a
 * hand-built JSON body, and the content type comes from MFAServices. The headers carry the host
 * value plus an account auth token looked up each time Volley builds them.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import android.accounts.AccountManager
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.VerifyOtpDeviceCallbacks
import java.util.HashMap

class VerifyMFAOtpDeviceRequest(private val services: MFAServices, private val code: String,
                                private val deviceId: String, private val callback: VerifyOtpDeviceCallbacks,
                                method: Int, url: String, listener: Response.Listener<String>,
                                errorListener: Response.ErrorListener)
    : StringRequest(method, url, listener, errorListener) {

    override fun getBody(): ByteArray
    {

        // The pieces produce {"<RAX_AUTH><VERIFICATION_CODE>":{"<CODE>": "<code>"}}, with the two
        // leading constants joined into one key. For a code of 123456, the inner value reads
        // "123456", inserted exactly as given.
        val body = StringBuilder()
            .append("""{"""").append(services.REQUEST_BODY_RAX_AUTH).append(services.REQUEST_BODY_VERIFICATION_CODE)
            .append(""""""").append(""":{""").append('"').append(services.REQUEST_BODY_CODE)
            .append(""""""").append(""": """").append(code).append('"').append("""}}""").toString()
        return body.toByteArray()
    }

    override fun getBodyContentType(): String
    {
        return services.PROTOCOL_CONTENT_TYPE
    }

    override fun getHeaders(): MutableMap<String, String>
    {
        val headers = HashMap<String, String>()
        headers.put(services.REQUEST_HEADER_HOST, services.REQUEST_HEADER_HOST_VALUE)
        // getResult blocks until the AccountManager returns the token, and throws if the lookup
        // fails or is cancelled.
        headers.put(services.REQUEST_HEADER_X_AUTH_TOKEN
                , services.mAccountManager
                .getAuthToken(services.mAccount, "com.dalvilio.cloudmobile", true, null, null)
                .result.getString(AccountManager.KEY_AUTHTOKEN));
        return headers
    }

}
