/*
 * Forwards contacts the request has already parsed into ConsolidatedTickets.Contacts straight to
 * the callback, so no parsing happens here.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

class ContactsResponseListener(private val callback: ConsolidatedTicketsServiceUtils.GetContactsCallbacks): Response.Listener<ConsolidatedTickets.Contacts> {

    override fun onResponse(response: ConsolidatedTickets.Contacts) {
        callback.onSuccess(response)
    }

}
