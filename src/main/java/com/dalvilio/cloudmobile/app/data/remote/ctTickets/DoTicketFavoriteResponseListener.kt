/*
 * Reports success with the isFav flag given at construction, rather than anything read from the
 * response body.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response

class DoTicketFavoriteResponseListener<T>(
    val callbacks: ConsolidatedTicketsServiceUtils.TicketFavoriteCallbacks,
    val isFav: Boolean
) : Response.Listener<String> {

    override fun onResponse(response: String?) {
        callbacks.onSuccess(isFav)
    }
}
