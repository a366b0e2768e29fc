/*
 * Defines the calls the account search fragment makes into its presenter: loading accounts,
 * setting the title, filtering by name over the full list, and handling a selection along with the
 * current filter, which is null in the create flow.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Account
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketDetails
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketFilter

interface SearchAccountFragmentPresenter : BasePresenter {
    fun onUpdateTitle(mTicketDetails: TicketDetails?)
    fun filterAccounts(name: String, accounts: List<Account>?)
    fun onAccountItemSelected(account: Account, filter: TicketFilter?)
    fun getAccounts()
}
