/*
 * Callbacks the device search presenter uses to drive the screen: filtered list, empty-result
 * toast, remote result or failure, and leaving after a filter choice.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

interface SearchDeviceFragmentView :BaseMvpView{

    fun showFilteredDevices(filteredDevices: MutableList<ConsolidatedTickets.Device>)

    fun showNoDevicesToast()

    fun onGetDevicesSuccess(
        devices: ConsolidatedTickets.Devices,
        isFiltered: Boolean
    )

    fun onGetDevicesFailure()

    fun popBack()
}
