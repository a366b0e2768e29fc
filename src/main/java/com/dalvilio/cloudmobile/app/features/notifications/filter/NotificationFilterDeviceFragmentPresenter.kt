/*
 * Declares the device screen's presenter actions: matching devices against a search keyword, and
 * adding a device to or removing one from a selection list.
 */
package com.dalvilio.cloudmobile.app.features.notifications.filter

import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.app.model.notifications.Notifications

interface NotificationFilterDeviceFragmentPresenter:BasePresenter {

    fun filterDevicesLocally(searchKeyword: String, mDevices: List<Notifications.Device>?)
    fun updateDevicesList(checked: Boolean, device: Notifications.Device?, mSelectedDevices: MutableList<Notifications.Device>?)
}
