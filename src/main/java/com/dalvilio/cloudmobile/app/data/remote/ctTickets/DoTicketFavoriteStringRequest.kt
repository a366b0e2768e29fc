/*
 * Builds the Volley request for a ticket favorite change. It overrides no getBody, so the body
 * comes from StringRequest's defaults. getHeaders adds an auth token from the account manager and
 * the service's Accept type.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import android.accounts.AccountManager

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest


class DoTicketFavoriteStringRequest(
    val service: ConsolidatedTicketsService,
    val methodRef: Int,
    val ticketId: String,
    val callbacks: ConsolidatedTicketsServiceUtils.TicketFavoriteCallbacks,
    val isFav: Boolean,
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {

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
