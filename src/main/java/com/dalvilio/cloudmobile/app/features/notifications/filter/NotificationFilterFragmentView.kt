/*
 * Lists the calls the filter presenter makes on its screen: counts or defaults for each filter
 * field, date text, whether Apply and Clear are visible, and the success or failure results of
 * category and device loads.
 */
package com.dalvilio.cloudmobile.app.features.notifications.filter

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView
import com.dalvilio.cloudmobile.app.model.notifications.Notifications

interface NotificationFilterFragmentView : BaseMvpView {
    fun setDevices(count: Int)
    fun setDeviceType(count: Int)
    fun setStartDate(startDate: String)
    fun setEndDate(endDate: String)
    fun setDevicesToDefault()
    fun setDeviceTypeToDefault()
    fun setStartDateToDefault()
    fun setEndDateToDefault()
    fun hideClearFilters()
    fun hideApply()
    fun showApply()
    fun showClearFilters()
    fun onCategoryLoadSuccess(categories: MutableList<Notifications.Category>?)
    fun onCategoryLoadFailure()
    fun onDevicesLoadSuccess(devices: MutableList<Notifications.Device>?)
    fun onDevicesLoadFailure()
    fun hideDedicatedOnlyFilters()

}
