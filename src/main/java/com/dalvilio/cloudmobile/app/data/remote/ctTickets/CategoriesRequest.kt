/*
 * Builds the Volley string request for ticket categories; it declares the body type via
 * getBodyContentType and adds the auth token and Accept headers.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import android.accounts.AccountManager

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap


class CategoriesRequest(private val service: ConsolidatedTicketsService,
                        private val categoryUrl: String,
                        private val callback: ConsolidatedTicketRepository.GetCategoriesCallbacks,
                        method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener):
        StringRequest(method, url, listener, errorListener) {

    /**
     * Volley applies this value as the Content-Type header itself, so it is not repeated in
     * getHeaders.
     */
    override fun getBodyContentType(): String {
        return service.PROTOCOL_CONTENT_TYPE
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        // Reading .result blocks until the account manager answers, which is why this runs inside
        // getHeaders on Volley's network thread; with notifyAuthFailure true, the user may be
        // asked to sign in instead.
        headers[service.REQUEST_HEADER_X_AUTH_TOKEN] =
                service.mAccountManager.getAuthToken(service.mAccount, "com.dalvilio.cloudmobile",
                        true, null, null).result.getString(AccountManager.KEY_AUTHTOKEN)
        headers["Accept"] = service.PROTOCOL_ACCEPT_TYPE

        return headers
    }

}
