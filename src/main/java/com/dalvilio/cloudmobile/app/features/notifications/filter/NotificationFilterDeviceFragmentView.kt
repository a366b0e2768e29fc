/*
 * Lets the presenter show a search result list or a no-devices message on the device screen.
 */
package com.dalvilio.cloudmobile.app.features.notifications.filter

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView
import com.dalvilio.cloudmobile.app.model.notifications.Notifications

interface NotificationFilterDeviceFragmentView: BaseMvpView {

    fun showFilteredDevices(filteredDevices: List<Notifications.Device>)
    fun showNoDevicesToast()
}
