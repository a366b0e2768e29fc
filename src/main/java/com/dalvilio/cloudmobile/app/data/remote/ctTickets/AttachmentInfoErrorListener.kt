/*
 * Turns any Volley error on the attachment-info call into a bare onFailure(), passing none of the
 * error's details to the callback.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response
import com.android.volley.VolleyError

class AttachmentInfoErrorListener(private val callback: ConsolidatedTicketsServiceUtils.GetAttachmentsInfoCallbacks): Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        callback.onFailure()
    }
}
