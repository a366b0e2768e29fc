/*
 * Declares the presenter calls for a notifications screen: loading a list, either fresh or as a
 * further page from a URL, and loading one thread.
 */
package com.dalvilio.cloudmobile.app.features.notifications

import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.app.model.notifications.Notifications

interface NotificationsFragmentPresenter : BasePresenter {

    fun doLoadNotifications(
        isPagination: Boolean,
        url: String?,
        filter: Notifications.NotificationFilter?
    )

    fun doLoadNotificationDetails(
        threadId: String
    )
}
