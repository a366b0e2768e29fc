/*
 * Forwards an already-parsed ConsolidatedTickets.TicketList from the ticket-list call straight to
 * the repository's onSuccess callback, unchanged.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

class TicketsResponseListener(private val callback: ConsolidatedTicketRepository.GetTicketsCallbacks) : Response.Listener<ConsolidatedTickets.TicketList> {
    override fun onResponse(response: ConsolidatedTickets.TicketList) {
        callback.onSuccess(response)
    }
}
