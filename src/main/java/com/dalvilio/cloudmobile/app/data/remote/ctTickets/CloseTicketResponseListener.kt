/*
 * Treats any response to a close-ticket request as success and calls onSuccess without reading the
 * body.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response

class CloseTicketResponseListener<T>(
    val callback: ConsolidatedTicketsServiceUtils.CloseTicketCallbacks
) : Response.Listener<String> {

    override fun onResponse(response: String?) {
        callback.onSuccess()
    }
}
