/*
 * Contract the recipients fragments call to load a ticket's contacts and contact groups, save
 * chosen recipients under a ticket ID, and filter already-loaded recipients or groups by a
 * keyword, with results reported back through the fragment view.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details.recipients

import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Group
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Recipient
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketDetails

interface ConsolidatedTicketRecipientsFragmentPresenter : BasePresenter {
    fun getRecipients(ticketDetails: TicketDetails)
    fun getRecipientGroups(ticketDetails: TicketDetails)
    fun updateRecipients(mRecipientToBeAddedList: List<Recipient>, ticketId: String?)
    fun filterRecipientsLocally(searchKeyword: String, mRecipientList: List<Recipient>)
    fun filterRecipientGroupsLocally(searchKeyword: String, mRecipientGroupList: ArrayList<Group>)
}
