/*
 * Builds the Volley string request for attachment info, adding the account's auth token,
 * Content-Type and Accept headers each time it is sent.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import android.accounts.AccountManager

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

class AttachmentInfoRequest(private val service: ConsolidatedTicketsService,
                            private val callback: ConsolidatedTicketsServiceUtils.GetAttachmentsInfoCallbacks,
                            method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener):
        StringRequest(method, url, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        // Reading .result blocks until the account manager answers, which is why this runs inside
        // getHeaders on Volley's network thread; notifyAuthFailure is true, so the account manager
        // may raise a sign-in notification instead of returning a token.
        headers[service.REQUEST_HEADER_X_AUTH_TOKEN] =
                service.mAccountManager.getAuthToken(service.mAccount, "com.dalvilio.cloudmobile",
                        true, null, null).result.getString(AccountManager.KEY_AUTHTOKEN)
        headers["Content-Type"] = service.PROTOCOL_CONTENT_TYPE
        headers["Accept"] = service.PROTOCOL_CONTENT_TYPE
        return headers
    }
}
