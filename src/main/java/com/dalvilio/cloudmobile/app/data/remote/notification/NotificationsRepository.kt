/*
 * Declares the asynchronous contract for fetching notifications, categories, devices and thread
 * details. Each method only starts the work and reports back through its matching callback, with
 * either a result or a VolleyError.
 */
package com.dalvilio.cloudmobile.app.data.remote.notification

import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.app.model.notifications.Notifications

interface NotificationsRepository {

    fun getNotifications(url: String?, filter: Notifications.NotificationFilter?, callBack: GetNotificationsCallbacks)

    fun getNotificationCategories(callback: GetNotificationCategoriesCallbacks)

    fun getNotificationDevices(callback: GetNotificationDevicesCallbacks)

    fun getNotificationDetails(threadId: String, callBack: GetNotificationsCallbacks)

    /**
     * Shared by list and thread-detail requests. The category and device callbacks, by contrast,
     * may receive null lists.
     */
    interface GetNotificationsCallbacks {
        fun onSuccess(response: Notifications.NotificationList)
        fun onFailure(error: VolleyError)
    }

    interface GetNotificationCategoriesCallbacks {
        fun onSuccess(categories: List<Notifications.Category>?)
        fun onFailure(error: VolleyError)
    }

    interface GetNotificationDevicesCallbacks {
        fun onSuccess(devices: List<Notifications.Device>?)
        fun onFailure(error: VolleyError)
    }

}
