/*
 * Searches a device list in memory and reports the result to the view. It also edits a
 * caller-owned selection list when a device is checked or unchecked.
 */
package com.dalvilio.cloudmobile.app.features.notifications.filter

import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.notifications.Notifications

class NotificationFilterDeviceFragmentPresenterImpl(mView: NotificationFilterDeviceFragmentView?): BasePresenterImpl(mView),
    NotificationFilterDeviceFragmentPresenter {

    /**
     * Kept as the view type so the presenter can call its show methods.
     */
    private var deviceView: NotificationFilterDeviceFragmentView? = mView
    override fun filterDevicesLocally(searchKeyword: String, mDevices: List<Notifications.Device>?) {
        val filteredDevices = ArrayList<Notifications.Device>()
        if (mDevices != null) {
            for (device: Notifications.Device in mDevices) {
                // Case-insensitive substring match on any of four fields. For example "dfw"
                // matches datacenter "DFW". A null field never matches.
                if (device.name?.contains(searchKeyword, true) == true || device.id?.contains(searchKeyword, true) == true ||
                    device.type?.contains(searchKeyword, true) == true || device.datacenter?.contains(searchKeyword, true) == true )
                    filteredDevices.add(device)
            }
        }
        // An empty result shows the toast and still passes the empty list on, so the list is
        // cleared. This also happens when the device list is null.
        if (filteredDevices.isEmpty())
            deviceView?.showNoDevicesToast()
        deviceView?.showFilteredDevices(filteredDevices)
    }

    override fun updateDevicesList(checked: Boolean, device: Notifications.Device?, mSelectedDevices: MutableList<Notifications.Device>?) {
        if (checked) {
            // A null device or null list is ignored. add does not check for duplicates, and remove
            // drops only the first equal entry.
            if (device != null && mSelectedDevices != null)
                mSelectedDevices.add(device)
        } else {
            if (device != null && mSelectedDevices != null)
                mSelectedDevices.remove(device)
        }
    }

}
