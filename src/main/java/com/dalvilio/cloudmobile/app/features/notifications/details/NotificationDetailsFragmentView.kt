/*
 * Extends the list screen's view contract with callbacks for a thread's loaded details or a failed
 * load.
 */
package com.dalvilio.cloudmobile.app.features.notifications.details

import com.dalvilio.cloudmobile.app.features.notifications.NotificationsFragmentView
import com.dalvilio.cloudmobile.app.model.notifications.Notifications

interface NotificationDetailsFragmentView : NotificationsFragmentView {
    fun onGetDetailsSuccess(response: Notifications.NotificationList)
    fun onGetDetailsFailure()

}
