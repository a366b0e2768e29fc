/*
 * Parses a successful attachment-info reply with a default Gson instance and hands the resulting
 * ConsolidatedTickets.AttachmentInfo to the callback.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response
import com.google.gson.GsonBuilder
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

class AttachmentInfoResponseListener(private val callback: ConsolidatedTicketsServiceUtils.GetAttachmentsInfoCallbacks): Response.Listener<String> {

    override fun onResponse(response: String) {
        val gson = GsonBuilder()
                .create()
        // Gson yields null for an empty body, so onSuccess can get null; malformed text throws
        // here instead of reaching onFailure.
        val attachmentInfo = gson.fromJson(response, ConsolidatedTickets.AttachmentInfo::class.java)
        callback.onSuccess(attachmentInfo)
    }

}
