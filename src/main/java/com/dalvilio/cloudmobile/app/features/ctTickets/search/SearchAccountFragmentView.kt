/*
 * Callbacks the account search presenter makes on its view: fetch outcome, the filtered list to
 * display, which flow an account was picked in, and which title to show.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Account
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Accounts

interface SearchAccountFragmentView : BaseMvpView {

    fun onGetAccountsSuccess(response: Accounts)
    fun onGetAccountsFailure()
    /**
     * Receives a freshly built list on every filter call.
     */
    fun onAccountsFilteredUpdateListview(accounts: ArrayList<Account>)
    fun onAccountSelectedInCreateTicketFlow(account: Account)
    fun onAccountSelectedInSearchFilterFlow(account: Account)
    fun onUpdateFilterViewTitle()
    fun onUpdateCreateTicketViewTitle()
}
