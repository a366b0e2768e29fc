/*
 * Turns any Volley error from a close-ticket request into the callback's onFailure, dropping the
 * error details.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response
import com.android.volley.VolleyError

class CloseTicketErrorListener(
    val callback: ConsolidatedTicketsServiceUtils.CloseTicketCallbacks
) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        callback.onFailure()
    }
}
