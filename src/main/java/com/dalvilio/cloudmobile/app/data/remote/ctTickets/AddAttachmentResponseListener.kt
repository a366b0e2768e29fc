/*
 * Signals a finished attachment upload: any network response, even null, calls the callback's
 * onSuccess without reading the body.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.NetworkResponse
import com.android.volley.Response

class AddAttachmentResponseListener<T>(
    val callback: ConsolidatedTicketsServiceUtils.AddAttachmentsCallbacks
) : Response.Listener<NetworkResponse> {

    override fun onResponse(response: NetworkResponse?) {
        callback.onSuccess()
    }

}
