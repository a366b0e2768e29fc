/*
 * Forwards each notification request unchanged to a wrapped repository, so callers depend on the
 * data-manager type while the repository does the work. Every method returns nothing, and results
 * reach the caller only through the callback object it passed in.
 */
package com.dalvilio.cloudmobile.app.data.datamanager

import com.dalvilio.cloudmobile.app.data.remote.notification.NotificationsRepository
import com.dalvilio.cloudmobile.app.data.remote.notification.NotificationsRepository.GetNotificationCategoriesCallbacks
import com.dalvilio.cloudmobile.app.data.remote.notification.NotificationsRepository.GetNotificationDevicesCallbacks
import com.dalvilio.cloudmobile.app.data.remote.notification.NotificationsRepository.GetNotificationsCallbacks
import com.dalvilio.cloudmobile.app.model.notifications.Notifications

/**
 * The repository is exposed as a public Java field through JvmField, so Java code reads it
 * directly rather than through a getter.
 */
class NotificationsDataManagerImpl(@JvmField val notificationsRepository: NotificationsRepository) : NotificationsDataManager {
    override fun getNotificationCategories(callback: GetNotificationCategoriesCallbacks) {
        notificationsRepository.getNotificationCategories(callback)
    }

    override fun getNotificationDetails(threadId: String, callBack: GetNotificationsCallbacks) {
        notificationsRepository.getNotificationDetails(threadId, callBack)
    }

    override fun getNotificationDevices(callback: GetNotificationDevicesCallbacks) {
        notificationsRepository.getNotificationDevices(callback)
    }

    /**
     * Both url and filter may be null and are handed on as they are.
     */
    override fun getNotifications(url: String?, filter: Notifications.NotificationFilter?, callBack: GetNotificationsCallbacks) {
        notificationsRepository.getNotifications(url,filter,callBack)
    }
}
