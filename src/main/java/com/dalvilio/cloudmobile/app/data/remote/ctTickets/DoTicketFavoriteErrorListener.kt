/*
 * Turns any Volley error from a favorite request into the callbacks' onFailure, discarding the
 * error itself.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response
import com.android.volley.VolleyError

class DoTicketFavoriteErrorListener(
    val callbacks: ConsolidatedTicketsServiceUtils.TicketFavoriteCallbacks
) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        callbacks.onFailure()
    }
}
