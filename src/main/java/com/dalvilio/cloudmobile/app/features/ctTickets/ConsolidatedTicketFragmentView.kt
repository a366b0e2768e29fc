/*
 * Defines the callbacks the ticket-list screen receives: a reset of pagination before each load,
 * the success or failure of that load, and navigation to a ticket's details screen.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Ticket
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketList

interface ConsolidatedTicketFragmentView : BaseMvpView {
    fun resetInfinitePagination()
    fun onGetTicketSuccess(response: TicketList, isPagination: Boolean)
    fun onGetTicketFailure()
    fun startTicketDetailsFragment(ticket: Ticket?, ticketId: String? = null)
}
