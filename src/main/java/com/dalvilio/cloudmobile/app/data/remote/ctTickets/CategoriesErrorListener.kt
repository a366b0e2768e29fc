/*
 * Turns any Volley error on the categories call into a bare onFailure(), passing none of the
 * error's details on.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response
import com.android.volley.VolleyError

class CategoriesErrorListener(private val callback: ConsolidatedTicketRepository.GetCategoriesCallbacks): Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        callback.onFailure()
    }

}
