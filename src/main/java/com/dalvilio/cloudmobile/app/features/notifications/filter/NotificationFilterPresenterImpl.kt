/*
 * Implements the filter presenter over a nullable view and data manager, and each call is skipped
 * when its target is null. checkIfViewUpdateRequired pushes every field of a filter to the view
 * and decides whether Clear and Apply appear. The date and region methods edit the passed filter
 * in place; updateFilterRegions changes only the filter and not the view. Dates are stored as
 * MM-dd-yyyy strings, which getSelectedDateArray turns back into numeric parts. Network loads
 * forward their results to the view's success or failure callbacks.
 */
package com.dalvilio.cloudmobile.app.features.notifications.filter

import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.app.data.datamanager.NotificationsDataManager
import com.dalvilio.cloudmobile.app.data.remote.notification.NotificationsRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.notifications.Notifications
import com.dalvilio.cloudmobile.app.model.notifications.Notifications.NotificationFilter
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationConstantsV2
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationConstantsV2.Region

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class NotificationFilterPresenterImpl(private val filterView: NotificationFilterFragmentView?,private val dataManager: NotificationsDataManager?) :
    BasePresenterImpl(filterView), NotificationFilterPresenter {

    /**
     * Apply is shown only when the new filter differs from currentNotificationFilter, and Clear
     * only when it differs from the defaults.
     */
    override fun checkIfViewUpdateRequired(
        currentNotificationFilter: Notifications.NotificationFilter?,
        newNotificationFilter: Notifications.NotificationFilter
    ) {
        if (newNotificationFilter.devices.isEmpty())
            filterView?.setDevicesToDefault()
        else
            filterView?.setDevices(newNotificationFilter.devices.size)
        if (newNotificationFilter.deviceType.isEmpty())
            filterView?.setDeviceTypeToDefault()
        else
            filterView?.setDeviceType(newNotificationFilter.deviceType.size)
        // Stored dates use dashes, but the view receives them with slashes, so MM-dd-yyyy is shown
        // as MM/dd/yyyy.
        if (newNotificationFilter.startDate.isNullOrEmpty())
            filterView?.setStartDateToDefault()
        else
            newNotificationFilter.startDate?.replace("-", "/")?.let { filterView?.setStartDate(it) }
        if (newNotificationFilter.endDate.isNullOrEmpty())
            filterView?.setEndDateToDefault()
        else
            newNotificationFilter.endDate?.replace("-", "/")?.let { filterView?.setEndDate(it) }
        if (NotificationConstantsV2.isNotificationFilterDefault(newNotificationFilter) == true) {
            filterView?.hideClearFilters()
        } else {
            filterView?.showClearFilters()
        }
        // A null current filter never matches, because devices on the new filter is non-null, so
        // Apply is then shown.
        if (checkIfFiltersAreEqual(currentNotificationFilter, newNotificationFilter)) {
            filterView?.hideApply()
        } else {
            filterView?.showApply()
        }
    }

    /**
     * With no data manager, no request is made and neither view callback fires.
     */
    override fun getCategories() {
        dataManager?.getNotificationCategories(object : NotificationsRepository.GetNotificationCategoriesCallbacks {
            override fun onFailure(error: VolleyError) {
               filterView?.onCategoryLoadFailure()
            }

            override fun onSuccess(categories: List<Notifications.Category>?) {
                // A null list is passed on as null; otherwise the view gets its own mutable copy.
                filterView?.onCategoryLoadSuccess(categories?.toMutableList())
            }

        })
    }

    /**
     * Keeps each distinct type once and returns the types in ascending order. A null list throws
     * NullPointerException instead of returning an empty result.
     */
    override fun getDeviceTypesFromDevices(devices: List<Notifications.Device>?): List<String> {
        val dataSet = ArrayList<String?>()

        if (devices != null) {
            for (device in devices) {
                // The contains check runs a linear scan for each device, so the cost grows
                // quadratically with the number of devices.
                if (!dataSet.contains(device?.type)) dataSet.add(device?.type)
            }
        } else {
            throw NullPointerException()
        }
        @Suppress("UNCHECKED_CAST")
        return dataSet.sortedBy { it } as List<String>
    }

    override fun getDevices() {
        dataManager?.getNotificationDevices(object : NotificationsRepository.GetNotificationDevicesCallbacks {
            override fun onFailure(error: VolleyError) {
                filterView?.onDevicesLoadFailure()
            }

            override fun onSuccess(devices: List<Notifications.Device>?) {
                filterView?.onDevicesLoadSuccess(devices?.toMutableList())
            }

        })
    }

    /**
     * Adds one entry per device, so regions can repeat. Data centers with no region, and devices
     * with no datacenter, are skipped. A null list throws.
     */
    override fun getRegionsFromDevices(devices: List<Notifications.Device>?): ArrayList<Region> {
        val dataset = ArrayList<Region>()
        if (devices != null) {
            for (device in devices) {
                val region = device?.datacenter?.let { NotificationConstantsV2.getRegionForDataCenter(it) }
                region?.let { dataset.add(it) }
            }
        } else {
            throw NullPointerException()
        }
        return dataset
    }

    /**
     * Splits the stored MM-dd-yyyy string and reorders it into year, zero-based month and day, the
     * same order updateFilterDates takes them. For example, month 01 becomes 0. Returns null when
     * that date is unset or blank.
     */
    override fun getSelectedDateArray(isStart: Boolean, filterObject: NotificationFilter): Array<Int>? {
        val dateString = if (isStart)
            filterObject.startDate
        else
            filterObject.endDate

        if (!dateString.isNullOrEmpty() && !dateString.isNullOrBlank()) {
            val dateList = dateString.split("-")
            return arrayOf(
                dateList[2].toInt(),
                dateList[0].toInt() - 1,
                dateList[1].toInt()
            )
        }
        return null
    }

    override fun updateFilterDates(
        isStart: Boolean,
        year: Int,
        month: Int,
        dayOfMonth: Int,
        filter: NotificationFilter
    ) {
        // month is zero-based here, matching getSelectedDateArray, and the formatter writes it
        // back one-based, so month 0 is stored as 01.
        val calendar = Calendar.getInstance().apply {
            set(year, month, dayOfMonth)
        }
        // Locale.US keeps the digits ASCII, so the string splits and parses back in
        // getSelectedDateArray.
        val format = SimpleDateFormat("MM-dd-yyyy", Locale.US)
        val formattedDate = format.format(calendar.time)
        if (isStart) {
            filter.startDate = formattedDate
            filterView?.setStartDate(formattedDate)
        } else {
            filter.endDate = formattedDate
            filterView?.setEndDate(formattedDate)
        }
    }

    /**
     * ALL replaces the whole list with just ALL. Any other region is toggled: removed if present
     * and added if absent. Only the filter changes; the view is not told.
     */
    override fun updateFilterRegions(newNotificationFilter: NotificationFilter, region: Region) {
        if (region == Region.ALL) {
            newNotificationFilter.region = arrayListOf(Region.ALL)
        } else {
            if (newNotificationFilter.region.contains(region))
                newNotificationFilter.region.remove(region)
            else
                newNotificationFilter.region.add(region)
        }
    }


    /**
     * Category counts as equal by id alone, so two category objects with the same id match. Every
     * other field uses equals, so region lists with the same entries in a different order count as
     * different.
     */
    private fun checkIfFiltersAreEqual(
        currentNotificationFilter: Notifications.NotificationFilter?,
        newNotificationFilter: Notifications.NotificationFilter
    ) = (newNotificationFilter.category?.id == currentNotificationFilter?.category?.id
            && newNotificationFilter.devices == currentNotificationFilter?.devices
            && newNotificationFilter.region == currentNotificationFilter?.region
            && newNotificationFilter.deviceType == currentNotificationFilter?.deviceType
            && newNotificationFilter.startDate == currentNotificationFilter?.startDate
            && newNotificationFilter.endDate == currentNotificationFilter?.endDate)

}
