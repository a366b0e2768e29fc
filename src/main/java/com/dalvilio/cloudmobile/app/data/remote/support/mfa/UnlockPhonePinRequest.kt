/*
 * Volley string request that unlocks the phone PIN. StringRequest receives the method, URL and
 * listeners, while this class supplies the MFAServices content type and a header map containing
 * only the account auth token.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import android.accounts.AccountManager
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.UnlockPhonePinCallbacks
import java.util.HashMap

class UnlockPhonePinRequest(private val services: MFAServices, private val callback: UnlockPhonePinCallbacks, method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener)
    : StringRequest(method, url, listener, errorListener) {

    override fun getBodyContentType(): String
    {

      return services.PROTOCOL_CONTENT_TYPE
    }

    override fun getHeaders(): MutableMap<String, String>
    {
        val headers = HashMap<String, String>()
        // Fetching the token through getResult blocks until the AccountManager answers, so the
        // headers are ready only once the account lookup completes or throws.
        headers.put(services.REQUEST_HEADER_X_AUTH_TOKEN
                , services.mAccountManager
                .getAuthToken(services.mAccount, "com.dalvilio.cloudmobile", true, null, null)
                .result.getString(AccountManager.KEY_AUTHTOKEN));
        return headers
    }

}
