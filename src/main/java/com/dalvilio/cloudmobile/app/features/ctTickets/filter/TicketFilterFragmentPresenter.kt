/*
 * Declares what a ticket filter screen asks of its presenter: loading accounts and categories,
 * handling a chosen search filter entry, and reading or changing dates held in a TicketFilter.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.filter

import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

interface TicketFilterFragmentPresenter : BasePresenter {

    fun onSearchFilterListItemClicked(filterType: Int, output: String, title: String)
    fun getAccounts()
    fun getCategories()
    fun checkIfViewUpdateRequired(data: ConsolidatedTickets.TicketFilter, tmpFilterObject: ConsolidatedTickets.TicketFilter, openStartDate: String)
    fun updateDeviceSection(data: ConsolidatedTickets.TicketFilter)
    /**
     * The Boolean picks the start date when true; the nullable return means callers must handle a
     * missing date.
     */
    fun getSelectedDateArray(isStartDate: Boolean, filterObject: ConsolidatedTickets.TicketFilter): Array<Int>?
    fun updateFilterObjectModifiedDateAndRefreshViews(isStartDate: Boolean, year: Int, month: Int, day: Int, filterObject: ConsolidatedTickets.TicketFilter)

}
