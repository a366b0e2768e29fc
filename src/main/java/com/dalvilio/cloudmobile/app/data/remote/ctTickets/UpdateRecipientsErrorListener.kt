/*
 * Adapts a Volley error response to UpdateRecipientsCallbacks by calling onFailure and discarding
 * the error details.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response
import com.android.volley.VolleyError

internal class UpdateRecipientsErrorListener(private val callback: ConsolidatedTicketsServiceUtils.UpdateRecipientsCallbacks) : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
        callback.onFailure()
    }

}
