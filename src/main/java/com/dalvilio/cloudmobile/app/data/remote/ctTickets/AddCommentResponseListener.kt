/*
 * Reports a posted comment as successful by calling onSuccess for any string response, ignoring
 * its content.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response

class AddCommentResponseListener<T>(
    val callback: ConsolidatedTicketsServiceUtils.UpdateCommentCallbacks
) : Response.Listener<String> {
    override fun onResponse(response: String?) {
        callback.onSuccess()
    }
}
