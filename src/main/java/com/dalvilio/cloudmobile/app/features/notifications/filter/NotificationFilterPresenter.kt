/*
 * Declares the filter screen's presenter. It loads categories and devices, derives device-type and
 * region options from a device list, converts between stored date strings and picker values, edits
 * a filter's dates and regions, and decides what the view shows after a filter changes.
 */
package com.dalvilio.cloudmobile.app.features.notifications.filter

import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.app.model.notifications.Notifications
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationConstantsV2.Region

interface NotificationFilterPresenter : BasePresenter {
    fun checkIfViewUpdateRequired(
        currentNotificationFilter: Notifications.NotificationFilter?,
        newNotificationFilter: Notifications.NotificationFilter
    )

    fun getCategories()
    fun getDevices()
    fun getDeviceTypesFromDevices(devices: List<Notifications.Device>?): List<String>
    fun getRegionsFromDevices(devices: List<Notifications.Device>?): ArrayList<Region>
    /**
     * Returns null when the chosen date is not set.
     */
    fun getSelectedDateArray(isStart: Boolean, filterObject: Notifications.NotificationFilter): Array<Int>?
    fun updateFilterDates(
        isStart: Boolean,
        year: Int,
        month: Int,
        dayOfMonth: Int,
        filter: Notifications.NotificationFilter
    )

    fun updateFilterRegions(newNotificationFilter: Notifications.NotificationFilter, region: Region)
}
