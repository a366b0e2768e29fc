/*
 * Parcelable models for a paged notification response, the device and category lists and a
 * notification search filter, so each can be written to and read from a Parcel. A NotificationList
 * carries its notifications inside Embedded, along with a count and Links whose next, previous and
 * self entries each hold one href. Devices and Categories wrap their lists the same way.
 * NotificationFilter is the only type with behaviour: reset restores its defaults and clone makes
 * a copy that shares most values with the source.
 */
package com.dalvilio.cloudmobile.app.model.notifications

import android.os.Parcel
import android.os.Parcelable
import com.dalvilio.cloudmobile.app.model.base.BaseFilter
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationConstantsV2
import kotlinx.android.parcel.Parcelize

/**
 * The outer class has no properties, so Parcelize writes nothing for it; it only groups the nested
 * types.
 */
@Parcelize
class Notifications : Parcelable {
    @Parcelize
    data class NotificationList(
        var _embedded: Embedded? = null,
        var _links: Links? = null,
        var count: Int? = null
    ) : Parcelable

    @Parcelize
    data class Embedded(
        val notifications: List<Notification>?
    ) : Parcelable

    @Parcelize
    data class Notification(
        val account_number: String?,
        val account_type: String?,
        val body: String?,
        val body_content_type: String?,
        val category_id: Int?,
        val created_time: String?,
        val devices: List<String>?,
        val ticket: NotificationTicket?,
        val id: String?,
        val namespace_id: String?,
        val subcategory_id: Int?,
        val subject: String?,
        val suppress_messages: Boolean?,
        val thread_id: String?
    ) : Parcelable

    @Parcelize
    class NotificationTicket(
        val created_time: String?,
        val number: String?
    ) : Parcelable

    @Parcelize
    data class Links(
        val next: Next?,
        val previous: Previous?,
        val self: Self?
    ) : Parcelable

    @Parcelize
    data class Next(
        val href: String?
    ) : Parcelable

    @Parcelize
    data class Previous(
        val href: String?
    ) : Parcelable

    @Parcelize
    data class Self(
        val href: String?
    ) : Parcelable

    @Parcelize
    data class Devices(
        val _embedded: EmbeddedDevices?
    ) : Parcelable

    @Parcelize
    data class EmbeddedDevices(
        val devices: List<Device>?
    ) : Parcelable

    @Parcelize
    data class Device(
        val name: String?,
        val type: String?,
        val id: String?,
        val datacenter: String?
    ) : Parcelable

    @Parcelize
    data class Categories(
        val _embedded: EmbeddedCategories?
    ) : Parcelable

    @Parcelize
    data class EmbeddedCategories(
        val categories: List<Category>?
    ) : Parcelable

    @Parcelize
    data class Category(
        val id: Int?,
        val name: String?
    ) : Parcelable

    /**
     * The constructor defaults match the values reset assigns: category id -1 named "View All", no
     * devices or device types, a region list holding only Region.ALL, and no dates.
     */
    @Parcelize
    class NotificationFilter(
        var text: String? = null,
        var category: Category? = Category(-1, "View All"),
        var devices: ArrayList<Device> = ArrayList(),
        var region: ArrayList<NotificationConstantsV2.Region> = arrayListOf(NotificationConstantsV2.Region.ALL),
        var deviceType: ArrayList<String> = ArrayList(),
        var startDate: String? = null,
        var endDate: String? = null
    ) : BaseFilter(), Parcelable {

        /**
         * Each list is replaced with a new instance rather than cleared, so a clone sharing the
         * old devices or deviceType list keeps its contents; text is left unchanged.
         */
        fun reset() {
            category = Category(-1, "View All")
            devices = ArrayList()
            region = arrayListOf(NotificationConstantsV2.Region.ALL)
            deviceType = ArrayList()
            startDate = null
            endDate = null
        }

        // Only the region list is duplicated; the other lists are shared with this filter.
        @Suppress("UNCHECKED_CAST")
        fun clone(): NotificationFilter {
            // ArrayList.clone returns a shallow copy typed as Any, hence the unchecked cast; the
            // Region values inside it are not copied.
            return NotificationFilter(
                text,
                category,
                devices,
                region.clone() as ArrayList<NotificationConstantsV2.Region>,
                deviceType,
                startDate,
                endDate
            )
        }
    }
}
