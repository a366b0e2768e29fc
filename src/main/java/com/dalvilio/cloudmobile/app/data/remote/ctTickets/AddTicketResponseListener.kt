/*
 * Parses a create-ticket response with the instrumented JSONObject wrapper and passes its ticketId
 * string to onSuccess; invalid JSON or a missing key throws a JSONException.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation

@Instrumented
class AddTicketResponseListener<T>(
    val callback: ConsolidatedTicketsServiceUtils.AddTicketCallbacks
) : Response.Listener<String> {

    override fun onResponse(response: String?) {
        val jsonObject = JSONObjectInstrumentation.init(response)
        val ticketId = jsonObject.getString("ticketId")

        callback.onSuccess(ticketId)
    }
}
