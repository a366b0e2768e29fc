/*
 * Volley string request that asks for a verification code for an MFA SMS device. Method, URL and
 * listeners go to StringRequest, and this class adds the MFAServices content type. Unlike the
 * removal request, its header map holds only the account auth token and no host header.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import android.accounts.AccountManager
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.GetVerificationCodeForDeviceCallbacks
import java.util.HashMap

class SendVerificationCodeForMFASmsDeviceRequest(private val services: MFAServices, private val phoneId: String, private val callback: GetVerificationCodeForDeviceCallbacks, method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener)
    : StringRequest(method, url, listener, errorListener) {

    override fun getBodyContentType(): String
    {
      return services.PROTOCOL_CONTENT_TYPE
    }

    override fun getHeaders(): MutableMap<String, String>
    {
        val headers = HashMap<String, String>()
        // The token comes from the blocking getResult of the AccountManager future, so building
        // headers waits on the account lookup and throws if that lookup fails.
        headers.put(services.REQUEST_HEADER_X_AUTH_TOKEN
                , services.mAccountManager
                .getAuthToken(services.mAccount, "com.dalvilio.cloudmobile", true, null, null)
                .result.getString(AccountManager.KEY_AUTHTOKEN));
        return headers
    }

}
