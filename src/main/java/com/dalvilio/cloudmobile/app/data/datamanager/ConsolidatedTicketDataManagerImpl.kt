/*
 * Implements the ticket data contract by passing every call, with its arguments unchanged and in
 * the same order, to a ConsolidatedTicketRepository supplied at construction. Every method returns
 * Unit, so results reach the caller only through the callback object it passes in. The class adds
 * no checks, caching or threading of its own. The stored context is never read by any method here.
 */
package com.dalvilio.cloudmobile.app.data.datamanager

import android.content.Context

import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepository
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepository.*
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

class ConsolidatedTicketDataManagerImpl() : ConsolidatedTicketDataManager {

    lateinit var mContext: Context
    /**
     * Every method delegates to this field. Because it is a public var, reassigning it redirects
     * all later calls to the new repository.
     */
    lateinit var mConsolidatedTicketRepository: ConsolidatedTicketRepository

    /**
     * Use this constructor. The empty primary constructor leaves both lateinit fields unset, and
     * any call made before they are assigned throws UninitializedPropertyAccessException.
     */
    constructor(context: Context, consolidatedTicketRepository: ConsolidatedTicketRepository) : this() {
        mContext = context
        mConsolidatedTicketRepository = consolidatedTicketRepository
    }

    override fun getTickets(url: String?, filterObject: ConsolidatedTickets.TicketFilter, callback: GetTicketsCallbacks) {
        mConsolidatedTicketRepository.getTickets(url, filterObject, callback)
    }

    override fun getDevices(
        searchKeyword: String,
        devices: ConsolidatedTickets.Devices?,
        callback: GetDevicesCallback
    ) {
        mConsolidatedTicketRepository.getDevices(searchKeyword, devices, callback)
    }

    /**
     * A null ticket is passed on without a check.
     */
    override fun getDevicesForTicket(
        mTicketDetails: ConsolidatedTickets.TicketDetails?,
        getDevicesCallback: GetDevicesCallback
    ) {
        mConsolidatedTicketRepository.getDevicesForTicket(mTicketDetails, getDevicesCallback)
    }

    override fun getContactGroups(
        ticketDetails: ConsolidatedTickets.TicketDetails,
        callback: GetContactGroupsCallbacks
    ) {
        mConsolidatedTicketRepository.getContactGroups(ticketDetails, callback)
    }

    /**
     * The nullable ticket id goes to the repository as is, together with the list of recipients to
     * add.
     */
    override fun updateRecipients(
        mRecipientToBeAddedList: List<ConsolidatedTickets.Recipient>,
        ticketId: String?,
        updateRecipientsCallbacks: UpdateRecipientsCallbacks
    ) {
        mConsolidatedTicketRepository.updateRecipients(mRecipientToBeAddedList, ticketId, updateRecipientsCallbacks)
    }

    override fun getContacts(
        ticketDetails: ConsolidatedTickets.TicketDetails,
        callback: GetContactsCallbacks
    ) {
        mConsolidatedTicketRepository.getContacts(ticketDetails, callback)
    }

    override fun getCategories(callback: GetCategoriesCallbacks) {
        mConsolidatedTicketRepository.getCategories(callback)
    }

    override fun getAccounts(callback: GetAccountsCallbacks) {
        mConsolidatedTicketRepository.getAccounts(callback)
    }

}
