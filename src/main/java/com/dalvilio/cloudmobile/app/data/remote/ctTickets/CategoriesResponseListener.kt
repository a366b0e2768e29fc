/*
 * Parses a successful categories reply into ConsolidatedTickets.Categories and passes it to the
 * repository callback.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

class CategoriesResponseListener(private val callback: ConsolidatedTicketRepository.GetCategoriesCallbacks): Response.Listener<String> {
    override fun onResponse(response: String?) {
        // Parsing goes through New Relic's Gson wrapper, so the call can be measured; a malformed
        // body throws here rather than reaching onFailure.
        val categories: ConsolidatedTickets.Categories = GsonInstrumentation.fromJson(Gson(), response, ConsolidatedTickets.Categories::class.java);
        callback.onSuccess(categories);
    }
}
