/*
 * Reports any successful reply to the recipients update as onSuccess() and ignores the response
 * body, which may be null.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response

class UpdateRecipientsResponseListener(private val callback: ConsolidatedTicketsServiceUtils.UpdateRecipientsCallbacks): Response.Listener<String> {
    override fun onResponse(response: String?) {
        callback.onSuccess()
    }
}
