/*
 * Declares the ticket operations behind a callback contract: each request method returns nothing
 * and delivers its outcome by calling either onSuccess with a ConsolidatedTickets model or
 * onFailure, which carries no error detail. Each operation has its own callback interface, except
 * that both device lookups share GetDevicesCallback.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

interface ConsolidatedTicketRepository {

    interface GetTicketsCallbacks {
        fun onSuccess(response: ConsolidatedTickets.TicketList)
        fun onFailure()
    }

    interface GetCategoriesCallbacks {
        fun onSuccess(categories: ConsolidatedTickets.Categories)
        fun onFailure()
    }

    interface GetContactsCallbacks {
        fun onFailure()
        fun onSuccess(response: ConsolidatedTickets.Contacts)
    }

    /**
     * Shared by getDevicesForTicket and getDevices; besides the devices, onSuccess passes an
     * isFiltered flag set by the implementation.
     */
    interface GetDevicesCallback {
        fun onFailure()
        fun onSuccess(devices: ConsolidatedTickets.Devices, isFiltered: Boolean)
    }

    interface GetContactGroupsCallbacks {
        fun onFailure()
        fun onSuccess(response: ConsolidatedTickets.ContactGroups)
    }

    /**
     * onSuccess carries no data; it only signals that the update finished.
     */
    interface UpdateRecipientsCallbacks {
        fun onFailure()
        fun onSuccess()
    }

    interface GetAccountsCallbacks {
        fun onFailure()
        fun onSuccess(response: ConsolidatedTickets.Accounts)
    }

    fun getTickets(
        url: String?,
        filterObject: ConsolidatedTickets.TicketFilter,
        callback: GetTicketsCallbacks
    )

    fun getCategories(callback: GetCategoriesCallbacks)

    fun getContacts(
        ticketDetails: ConsolidatedTickets.TicketDetails,
        callback: GetContactsCallbacks
    )

    fun getDevicesForTicket(
        mTicketDetails: ConsolidatedTickets.TicketDetails?,
        getDevicesCallback: GetDevicesCallback
    )

    fun getContactGroups(
        ticketDetails: ConsolidatedTickets.TicketDetails,
        callback: GetContactGroupsCallbacks
    )

    /**
     * Takes a keyword plus an optional previously loaded Devices object, and reports through the
     * same callback as getDevicesForTicket.
     */
    fun getDevices(
        searchKeyword: String,
        mDevices: ConsolidatedTickets.Devices?,
        callback: GetDevicesCallback
    )

    fun updateRecipients(
        mRecipientToBeAddedList: List<ConsolidatedTickets.Recipient>,
        ticketId: String?,
        updateRecipientsCallbacks: UpdateRecipientsCallbacks
    )

    fun getAccounts(callback: GetAccountsCallbacks)
}
