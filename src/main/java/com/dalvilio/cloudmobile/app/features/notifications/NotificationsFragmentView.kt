/*
 * Callbacks the notifications presenter uses to report load results (isPagination chooses append
 * or replace) and to reset paging.
 */
package com.dalvilio.cloudmobile.app.features.notifications

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView
import com.dalvilio.cloudmobile.app.model.notifications.Notifications

interface NotificationsFragmentView: BaseMvpView {
    fun onGetNotificationFailure()
    fun onGetNotificationSuccess(response: Notifications.NotificationList, isPagination: Boolean)
    fun resetInfinitePagination()
}
