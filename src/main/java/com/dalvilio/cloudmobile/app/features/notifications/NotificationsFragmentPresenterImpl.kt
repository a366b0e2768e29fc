package com.dalvilio.cloudmobile.app.features.notifications

import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.app.data.datamanager.NotificationsDataManager
import com.dalvilio.cloudmobile.app.data.remote.notification.NotificationsRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.features.notifications.details.NotificationDetailsFragmentView
import com.dalvilio.cloudmobile.app.model.notifications.Notifications

/**
 * view may be null; every callback uses a safe call, so results are dropped when there is no view.
 */
class NotificationsFragmentPresenterImpl(
    private val view: NotificationsFragmentView?,
    private val dataManager: NotificationsDataManager
) : BasePresenterImpl(view),
    NotificationsFragmentPresenter {
    /*
    * To Fetch the Notification list
    * */
    override fun doLoadNotifications(
        isPagination: Boolean,
        url: String?,
        filter: Notifications.NotificationFilter?
    ) {
        /*
        * To reset the pagination before calling the API
        * */
        view?.resetInfinitePagination()

        /*
        * To Fetch the Notification List from API
        * */
        dataManager.getNotifications(
            url,
            filter,
            object : NotificationsRepository.GetNotificationsCallbacks {
                // Passes back the isPagination given to doLoadNotifications, unchanged.
                override fun onSuccess(response: Notifications.NotificationList) {
                    /*
                    * Notifications list has successfully been fetched
                    * from API, hand it to the view.
                    * */
                    view?.onGetNotificationSuccess(response, isPagination)
                }

                // The VolleyError is not passed on; the view only learns that the call failed.
                override fun onFailure(error: VolleyError) {
                    /*
                    * API call for Notifications list has failed.
                    * */
                    view?.onGetNotificationFailure()
                }
            })
    }

    override fun doLoadNotificationDetails(threadId: String) {
        dataManager.getNotificationDetails(
            threadId,
            object : NotificationsRepository.GetNotificationsCallbacks {
                // The view must also implement NotificationDetailsFragmentView or this cast
                // throws; a null view casts to null and nothing happens.
                override fun onSuccess(response: Notifications.NotificationList) {
                    /*
                    * Notification details have successfully been fetched
                    * from API, hand them to the view.
                    * */
                    (view as NotificationDetailsFragmentView?)?.onGetDetailsSuccess(
                        response
                    )
                }

                // Same cast rule as onSuccess; the error itself is not passed on.
                override fun onFailure(error: VolleyError) {
                    /*
                    * API call for Notification details has failed.
                    * */
                    (view as NotificationDetailsFragmentView?)?.onGetDetailsFailure()
                }
            })
    }
}
