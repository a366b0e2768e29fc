/*
 * Builds the Volley request that creates a ticket. When Volley sends it, getBody supplies the
 * ticket details as UTF-8 JSON, and getHeaders adds an auth token from the account manager plus
 * the service's Accept type.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import android.accounts.AccountManager

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

class AddTicketStringRequest(
    val service: ConsolidatedTicketsService,
    val ticketDetails: ConsolidatedTickets.TicketDetails,
    val callback: ConsolidatedTicketsServiceUtils.AddTicketCallbacks,
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {

    override fun getBody(): ByteArray {
        // Wrapping the getTicketBody text in braces makes one JSON object, so that text must be a
        // bare run of fields.
        val requestBodyJson = buildString {
            append('{')
            append(service.getTicketBody(ticketDetails))
            append('}')
        }
        return requestBodyJson.toByteArray(Charsets.UTF_8)
    }

    override fun getBodyContentType(): String {
        return service.PROTOCOL_CONTENT_TYPE
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val response = mutableMapOf<String, String>()

        // getResult blocks until the token is ready; passing true lets the account manager notify
        // the user when the credentials need attention.
        response[service.REQUEST_HEADER_X_AUTH_TOKEN] =
            service.mAccountManager.getAuthToken(
                service.mAccount,
                "com.dalvilio.cloudmobile",
                true,
                null,
                null
            ).result.getString(AccountManager.KEY_AUTHTOKEN)

        response["Accept"] = service.PROTOCOL_ACCEPT_TYPE

        return response
    }
}
