/*
 * Volley string request that removes an MFA SMS device. The method, URL and both listeners go
 * straight to StringRequest, so this class only sets the content type. It also builds the headers
 * from the shared MFAServices instance: a host header and an account auth token.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import android.accounts.AccountManager
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.DeleteSMSDeviceCallbacks
import java.util.HashMap

class RemoveMFASmsDeviceRequest(private val services: MFAServices, private val id: String?, private val callback: DeleteSMSDeviceCallbacks, method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener)
    : StringRequest(method, url, listener, errorListener) {

    override fun getBodyContentType(): String
    {
      return services.PROTOCOL_CONTENT_TYPE
    }

    override fun getHeaders(): MutableMap<String, String>
    {
        val headers = HashMap<String, String>()
        headers.put(services.REQUEST_HEADER_HOST, services.REQUEST_HEADER_HOST_VALUE)
        // getResult on the AccountManager future blocks until the token comes back, and throws if
        // the lookup fails or is cancelled. Volley builds headers on its network thread, and a
        // fresh lookup runs each time headers are built.
        headers.put(services.REQUEST_HEADER_X_AUTH_TOKEN
                , services.mAccountManager
                .getAuthToken(services.mAccount, "com.dalvilio.cloudmobile", true, null, null)
                .result.getString(AccountManager.KEY_AUTHTOKEN));
        return headers
    }

}
