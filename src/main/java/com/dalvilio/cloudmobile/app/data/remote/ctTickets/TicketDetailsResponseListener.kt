/*
 * Forwards ticket details the request has already parsed into ConsolidatedTickets.TicketDetails
 * straight to the callback, doing no parsing of its own.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

class TicketDetailsResponseListener(private val callback: ConsolidatedTicketsServiceUtils.GetTicketDetailsCallbacks): Response.Listener<ConsolidatedTickets.TicketDetails> {

    override fun onResponse(response: ConsolidatedTickets.TicketDetails) {
        callback.onSuccess(response)
    }

}
