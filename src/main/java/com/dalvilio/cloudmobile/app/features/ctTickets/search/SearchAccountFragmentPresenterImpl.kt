/*
 * Presenter for the account search screen: it loads accounts through the data manager, narrows a
 * given account list by search text, and sends selection and title changes to one of two view
 * callbacks. Which callback runs depends only on whether a filter or a ticket details object is
 * null. Every result goes back through the nullable view reference, so nothing is delivered while
 * that reference is null.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import com.dalvilio.cloudmobile.app.data.datamanager.ConsolidatedTicketDataManager
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepository.GetAccountsCallbacks
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Account
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Accounts
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketDetails
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketFilter

class SearchAccountFragmentPresenterImpl(
    var mSearchAccountFragmentView: SearchAccountFragmentView?,
    val mConsolidatedDataManager: ConsolidatedTicketDataManager
) : BasePresenterImpl(mSearchAccountFragmentView), SearchAccountFragmentPresenter {

    override fun getAccounts() {
        // The data manager reports back through these callbacks, and the view receives either the
        // full Accounts response or a bare failure notice.
        mConsolidatedDataManager.getAccounts(object : GetAccountsCallbacks {
            override fun onSuccess(response: Accounts) {
                mSearchAccountFragmentView?.onGetAccountsSuccess(response)
            }

            override fun onFailure() {
                mSearchAccountFragmentView?.onGetAccountsFailure()
            }
        })
    }

    /**
     * Builds a new list on each call, so the view never gets the caller's list back. A null
     * accounts list still sends an empty list to the view.
     */
    override fun filterAccounts(name: String, accounts: List<Account>?) {
        val filteredData = arrayListOf<Account>()
        if (name.isBlank()) {
            accounts?.forEach {
                filteredData.add(it!!)
            }
        } else {
            // Matching ignores case and checks both name and id, so "ab" keeps an account named
            // "Lab" and also one whose id is "x:AB1".
            accounts?.forEach {
                if ((it!!.name!!.contains(name, true))
                    || (it.id!!.contains(name, true))
                ) {
                    filteredData.add(it)
                }
            }
        }

        mSearchAccountFragmentView?.onAccountsFilteredUpdateListview(filteredData)
    }

    override fun onAccountItemSelected(account: Account, mSearchFilter: TicketFilter?) {
        // A null filter is taken to mean the create-ticket flow. A non-null filter means the
        // search filter flow.
        if (mSearchFilter == null) {
            mSearchAccountFragmentView?.onAccountSelectedInCreateTicketFlow(account)
        } else
            mSearchAccountFragmentView?.onAccountSelectedInSearchFilterFlow(account)
    }

    override fun onUpdateTitle(mTicketDetails: TicketDetails?) {
        // Here null ticket details select the filter title. Non-null details select the
        // create-ticket title.
        if (mTicketDetails == null) {
            mSearchAccountFragmentView?.onUpdateFilterViewTitle()
        } else {
            mSearchAccountFragmentView?.onUpdateCreateTicketViewTitle()
        }
    }

}
