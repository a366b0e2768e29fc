/*
 * Builds the Volley string request that sends a ticket's recipients to the server. The body is
 * assembled from the service's recipient text, and the auth token is fetched each time the request
 * is sent. Handling of the reply is left to the listeners passed in.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import android.accounts.AccountManager

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

class UpdateRecipientsRequest(private val service: ConsolidatedTicketsService,
                              private val recipients: List<ConsolidatedTickets.Recipient>,
                              private val ticketId: String,
                              private val callback: ConsolidatedTicketsServiceUtils.UpdateRecipientsCallbacks,
                              method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener):
        StringRequest(method, url, listener, errorListener) {

    override fun getBody(): ByteArray {
        // This puts whatever getRecipientBody returns between braces, so that text must be the
        // object's members without braces of its own; the result is encoded as UTF-8.
        return buildString{
            append('{')
            append(service.getRecipientBody(recipients = recipients))
            append('}')
        }.toByteArray()
    }

    /**
     * Volley sets the Content-Type header from this value when a body is present.
     */
    override fun getBodyContentType(): String {
        return service.PROTOCOL_CONTENT_TYPE
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        // Reading .result blocks on Volley's network thread until a token arrives; with
        // notifyAuthFailure true, the user may be asked to sign in instead.
        headers[service.REQUEST_HEADER_X_AUTH_TOKEN] =
                service.mAccountManager.getAuthToken(service.mAccount, "com.dalvilio.cloudmobile",
                        true, null, null).result.getString(AccountManager.KEY_AUTHTOKEN)
        headers["Accept"] = service.PROTOCOL_ACCEPT_TYPE
        return headers
    }
}
