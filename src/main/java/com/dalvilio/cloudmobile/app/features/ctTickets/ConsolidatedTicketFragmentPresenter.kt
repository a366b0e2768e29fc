/*
 * Declares the presenter contract for the ticket list: loading a page of tickets for a filter, and
 * checking whether a filter differs from its default state.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets

import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketFilter

interface ConsolidatedTicketFragmentPresenter : BasePresenter {
    fun doLoadTickets(filterObject: TicketFilter, isPagination: Boolean = false, ticketUrl: String?)
    fun determineIfThereIsAFilterInFilterObject(ticketFilter: TicketFilter, openString: String): Boolean
}
