/*
 * Implements the notification repository over Volley. Each public method builds a GET URL on the
 * application's notification base URI and wraps it in a GsonRequest that parses the JSON into a
 * model class. The request then goes onto the application-wide request queue, and results and
 * errors reach the caller only through the callbacks. List URLs are scoped to the current
 * account's tenant id and capped at 25 items, and filter fields become extra query parameters.
 * General list responses are reduced to one notification per thread, while thread details pass
 * through whole.
 */
package com.dalvilio.cloudmobile.app.data.remote.notification

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.net.Uri

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.model.notifications.Notifications
import com.dalvilio.cloudmobile.app.utils.GsonRequest
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationConstantsV2
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationUtils

import java.util.HashMap

class NotificationsRepositoryImpl(context: Context) : NotificationsRepository {

    private val mRequestQueue: RequestQueue = (context.applicationContext as RackspaceCloudApplication).requestQueue

    private var mContext: Context = context

    val mAccountManager: AccountManager = AccountManager.get(context)

    val mAccount: Account? = (context.applicationContext as RackspaceCloudApplication).currentAccount

    private val application: RackspaceCloudApplication = context.applicationContext as RackspaceCloudApplication

    /**
     * Read once at construction from the current account's user data. It sits after
     * mAccountManager and mAccount because Kotlin initializes properties top to bottom, and the
     * URL below needs it.
     */
    private val tenantId: String = NotificationUtils.getRawId(mAccountManager.getUserData(mAccount, "tenantId"))

    private var NOTIFICATIONS_URL: String = application.notificationUri

    /**
     * The limit query is already present, so every added parameter starts with &. For example,
     * filter text "a b" appends &search=a%20b.
     */
    private var NOTIFICATIONS_FOR_USER_URL = "$NOTIFICATIONS_URL/accounts/$tenantId/notifications?limit=25"

    //for threads only
    private fun getNotificationsForUniqueThreads(response: Notifications.NotificationList): Notifications.NotificationList {
        // Keeps the first notification seen for each thread_id, in response order, via the
        // LinkedHashMap; threads A, B, A, C give A, B, C. Links and count are copied unchanged,
        // and the !! requires embedded notifications.
        val list = Notifications.NotificationList()
        list._links = response._links
        list.count = response.count
        val filteredNotifications = LinkedHashMap<String, Notifications.Notification>()
        for (notification in response._embedded?.notifications!!) {
            if (!filteredNotifications.containsKey(notification?.thread_id)) {
                filteredNotifications[notification?.thread_id.toString()] = notification!!
            }
        }
        val itemsList = filteredNotifications.values.toList()
        val embedded = Notifications.Embedded(itemsList)
        list._embedded = embedded
        return list
    }

    //if there is a filter, get the url based on the values
    private fun getUrlFromFilter(filter: Notifications.NotificationFilter?): String {
        // Filter fields are appended in a fixed order. Devices, data centers and device types
        // repeat their parameter once per value.
        var url = NOTIFICATIONS_FOR_USER_URL

        if (filter?.text != null) url = "$url&search=${Uri.encode(filter.text)}"
        // Added for any category id other than -1.
        if (filter?.category?.id != -1) url = "$url&category=${filter?.category?.id}"
        // devices must be non-null or !! throws, and from here on filter is smart-cast to
        // non-null.
        for (device in filter?.devices!!) {
            url = "$url&device=${device.id}"
        }
        for (region in filter.region) {
            // ALL adds no datacenter parameter. Any other region adds one per data center it maps
            // to.
            if (region != NotificationConstantsV2.Region.ALL) {
                val dataCenters = region?.let { NotificationConstantsV2.getDataCentersForRegion(it) }
                if (dataCenters != null) {
                    for (dataCenter in dataCenters) {
                        url = "$url&datacenter=$dataCenter"
                    }
                }
            }
        }
        for (type in filter.deviceType) {
            url = "$url&device_type=$type"
        }
        // Dates cover whole days, from midnight to 23:59:59, both at a fixed -05:00 offset.
        if (filter.startDate != null) {
            url = "$url&from=" +
                    NotificationConstantsV2.formatDateFroNotifications(filter.startDate) +
                    "T00:00:00-05:00"
        }

        if (filter.endDate != null) {
            url = "$url&to=" +
                    NotificationConstantsV2.formatDateFroNotifications(filter.endDate) +
                    "T23:59:59-05:00"
        }

        return url
    }


    override fun getNotificationCategories(callback: NotificationsRepository.GetNotificationCategoriesCallbacks) {
        // onSuccess gets null when the response has no _embedded section.
        val request = GsonRequest(mContext,
                Request.Method.GET, "$NOTIFICATIONS_URL/categories", null, null,
                Notifications.Categories::class.java, HashMap(),
                Response.Listener { response -> callback.onSuccess(response._embedded?.categories) },
                Response.ErrorListener { error -> callback.onFailure(error) })

        mRequestQueue.add(request)

    }

    override fun getNotificationDetails(threadId: String, callBack: NotificationsRepository.GetNotificationsCallbacks) {

        var url = NOTIFICATIONS_FOR_USER_URL
        // The thread_id parameter narrows the list to one thread, and the response is delivered
        // without the per-thread reduction.
        url += "&thread_id=" + threadId

        val request = GsonRequest(mContext,
                Request.Method.GET, url, null, null,
                Notifications.NotificationList::class.java, HashMap(),
                Response.Listener { response -> callBack.onSuccess(response) },
                Response.ErrorListener { error -> callBack.onFailure(error) })
        mRequestQueue.add(request)
    }

    override fun getNotificationDevices(callback: NotificationsRepository.GetNotificationDevicesCallbacks) {
        val request = GsonRequest(mContext,
                Request.Method.GET, "$NOTIFICATIONS_URL/accounts/$tenantId/notification_filters/devices", null, null,
                Notifications.Devices::class.java, HashMap(),
                Response.Listener { response -> callback.onSuccess(response._embedded?.devices) },
                Response.ErrorListener { error -> callback.onFailure(error) })
        mRequestQueue.add(request)

    }


    override fun getNotifications(url: String?, filter: Notifications.NotificationFilter?, callBack: NotificationsRepository.GetNotificationsCallbacks) {

       // A non-empty url is taken as a path under NOTIFICATIONS_URL, so "x" gives
       // NOTIFICATIONS_URL/x, and the filter is ignored. Otherwise the URL is built from the
       // filter.
       val url = if (url != null && url.isNotEmpty()) NOTIFICATIONS_URL + "/" + url else getUrlFromFilter(filter)

        // Success delivers the thread-reduced list rather than the raw response.
        val request = GsonRequest(mContext,
                Request.Method.GET, url, null, null,
                Notifications.NotificationList::class.java, HashMap(), Response.Listener { response ->
            callBack.onSuccess(getNotificationsForUniqueThreads(response)) },
                Response.ErrorListener { error -> callBack.onFailure(error) })
        mRequestQueue.add(request)
    }

}
