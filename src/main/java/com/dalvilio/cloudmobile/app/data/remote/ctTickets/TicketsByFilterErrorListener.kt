/*
 * Turns any Volley error on the filtered-tickets call, even a null one, into a bare onFailure()
 * for the repository.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response
import com.android.volley.VolleyError

class TicketsByFilterErrorListener(private val callback: ConsolidatedTicketRepository.GetTicketsCallbacks) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        callback.onFailure()
    }
}
