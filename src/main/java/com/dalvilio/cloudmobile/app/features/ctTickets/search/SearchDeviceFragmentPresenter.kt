/*
 * Contract for the device search presenter. It covers fetching devices by keyword, filtering an
 * existing Devices set by keyword, loading devices for a ticket, and updating a list of selected
 * device strings when a device is checked or unchecked, with an optional ticket filter.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Device
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Devices
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketDetails
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketFilter

interface SearchDeviceFragmentPresenter : BasePresenter {

    fun getDevices(searchKeyword: String, mDevices: Devices?);
    fun filterDevicesLocally(searchKeyword: String, mDevices: Devices?);
    fun getDevicesForTicket(mTicketDetails: TicketDetails?);
    fun updateDevicesList(checked: Boolean, device: Device, mSelectedDevices: MutableList<String>?, mTicketFilter: TicketFilter?)
}
