/*
 * Forwards ticket-list requests from the view to the data manager and reports the outcome back
 * through the view's callbacks. A load first resets the view's infinite pagination, then calls
 * getTickets with the optional URL and the filter. The view is nullable, so each callback checks
 * it at the time the response arrives. The filter check compares every field against its default
 * state.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets

import com.dalvilio.cloudmobile.app.data.datamanager.ConsolidatedTicketDataManager
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepository.GetTicketsCallbacks
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketFilter
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketList

class ConsolidatedTicketFragmentPresenterImpl(
    private var mConsolidatedTicketFragmentView: ConsolidatedTicketFragmentView?,
    private val mConsolidatedDataManager: ConsolidatedTicketDataManager
) : BasePresenterImpl(mConsolidatedTicketFragmentView), ConsolidatedTicketFragmentPresenter {

    override fun doLoadTickets(filterObject: TicketFilter, isPagination: Boolean, ticketUrl: String?) {
        // This runs on every load, including pagination loads, before the request is sent;
        // isPagination is only passed through to onGetTicketSuccess.
        mConsolidatedTicketFragmentView?.resetInfinitePagination()
        mConsolidatedDataManager.getTickets(ticketUrl, filterObject, object : GetTicketsCallbacks {
            override fun onSuccess(response: TicketList) {
                mConsolidatedTicketFragmentView?.onGetTicketSuccess(response, isPagination)
            }

            override fun onFailure() {
                mConsolidatedTicketFragmentView?.onGetTicketFailure()
            }
        })
    }

    override fun determineIfThereIsAFilterInFilterObject(ticketFilter: TicketFilter, openString: String): Boolean {
        // Returns true as soon as any field leaves its default: null for most fields, status equal
        // to openString, and showFavorites exactly false. For example, a filter with only status =
        // openString gives false, while status "closed" or showFavorites null gives true.
        return (ticketFilter.account != null
                || ticketFilter.severity != null
                || ticketFilter.status != openString
                || ticketFilter.classification != null
                || ticketFilter.startDate != null
                || ticketFilter.endDate != null
                || ticketFilter.showFavorites != false
                || ticketFilter.device != null)
    }
}
