/*
 * Shows every notification of one thread, identified by a thread id passed in the fragment
 * arguments. onCreate reads that id and builds the presenter with this fragment as its view, so
 * onCreateView can ask the presenter to load the details right away while a progress dialog is
 * shown. The result comes back through onGetDetailsSuccess or onGetDetailsFailure. Success stores
 * the list and fills the header, the list adapter and the toolbar options button; failure only
 * dismisses the dialog. The options button lives in the activity, so it is hidden on pause and
 * restored on resume.
 */
package com.dalvilio.cloudmobile.app.features.notifications.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.datamanager.NotificationsDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.notification.NotificationsRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.ctTickets.details.ConsolidatedTicketDetailsFragment
import com.dalvilio.cloudmobile.app.features.notifications.NotificationsFragmentPresenterImpl
import com.dalvilio.cloudmobile.app.model.notifications.Notifications
import com.dalvilio.cloudmobile.app.model.notifications.Notifications.NotificationList
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics

class NotificationDetailsFragment : BaseFragment(), NotificationDetailsFragmentView {
    lateinit var threadId: String
    var rootView: View? = null
    lateinit var notifications: NotificationList
    lateinit var presenter: NotificationsFragmentPresenterImpl
    lateinit var mAdapter: NotificationDetailsListAdapter

    companion object {

        /**
         * Stores threadId in the arguments bundle under NOTIFICATION_THREAD_ID, where onCreate
         * reads it back; passing it as an argument lets it survive recreation of the fragment.
         */
        @JvmStatic fun newInstance(threadId: String) =
                NotificationDetailsFragment().apply {
                    arguments = Bundle().apply {
                        putString(NOTIFICATION_THREAD_ID, threadId)
                    }
                }

        const val NOTIFICATION_THREAD_ID = "rackspace.cloudmobile.NOTIFICATION_THREAD_ID"
        val TAG: String = NotificationDetailsFragment::class.java.canonicalName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val mainView = inflater.inflate(R.layout.fragment_notification_detail, container, false)
        rootView = mainView

        activity?.actionBar?.title = resources.getString(R.string.notifications_details_title_txt)

        getNotificationDetails()

        return mainView
    }

    /**
     * Must run after onCreate has set threadId and presenter. The idling increment here is
     * balanced by a decrement in both onGetDetailsSuccess and onGetDetailsFailure.
     */
    private fun getNotificationDetails() {
        EspressoIdling.increment()
        showProgressDialog()
        presenter.doLoadNotificationDetails(threadId)
    }

    /**
     * Builds a popup menu anchored to notifications_options_menu_view inside the inflated layout.
     * Choosing view ticket replaces content_frame with the details of ticketId and adds the
     * transaction to the back stack, so Back returns to this screen.
     */
    private fun setupMenuOptions(ticketId: String?) {
        var ticketsMenu = PopupMenu(activity, rootView?.findViewById<View>(R.id.notifications_options_menu_view)).apply {
            menuInflater.inflate(R.menu.notification_details_options, menu)
        }
        ticketsMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.notifications_view_ticket -> {
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.setCustomAnimations(
                            R.animator.fragment_enter,
                            R.animator.fragment_exit,
                            R.animator.fragment_enter,
                            R.animator.fragment_exit
                    )
                    fragmentTransaction.replace(R.id.content_frame, ConsolidatedTicketDetailsFragment.newInstance(ticketId = ticketId))
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.commit()
                }
            }
            // Returning false reports the item click as not consumed by this listener.
            false
        }

        ticketsMenu.show()
    }

    override fun resetInfinitePagination() {
    }

    override fun onGetNotificationSuccess(response: NotificationList, isPagination: Boolean) {

    }

    override fun onGetNotificationFailure() {
    }

    /**
     * Scans the thread in order and wires the activity's options button to the first notification
     * that has a ticket, using that ticket's number. If no notification has a ticket, the button
     * is left as it was, which after onPause means hidden.
     */
    private fun setupToolbar() {

        var ticketId: String? = null
        val notificationList = notifications._embedded?.notifications
        if (notificationList != null) {
            // The options button is only offered for the first notification linked to a ticket
            for (notification in notificationList) {
                if (notification?.ticket != null) {
                    ticketId = notification.ticket?.number
                    activity?.findViewById<ImageView>(R.id.options_menu_btn)?.visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.options_menu_btn).setOnClickListener {
                        setupMenuOptions(ticketId)
                    }
                    return
                }
            }
        }
    }

    private fun setupView() {

        setupToolbar()
        // The header fields describe the first notification of the thread.
        val currentNotification = notifications._embedded?.notifications?.get(0)
        rootView?.findViewById<TextView>(R.id.notification_subject)?.text = currentNotification?.subject
        rootView?.findViewById<TextView>(R.id.notification_subject)?.text = currentNotification?.subject
        // With a null or empty id the id line is hidden; otherwise the id is inserted into the
        // format string.
        if (currentNotification?.id.isNullOrEmpty()) {
            rootView?.findViewById<TextView>(R.id.notification_id)?.visibility = View.GONE
        } else {
            rootView?.findViewById<TextView>(R.id.notification_id)?.text = String.format(resources.getString(R.string.notifications_item_details_notification_id_txt), currentNotification?.id)
        }

        mAdapter = NotificationDetailsListAdapter(activity, notifications?._embedded?.notifications as List<Notifications.Notification>)
        rootView?.findViewById<ListView>(R.id.notification_detail_list_view)?.adapter = mAdapter

        val eventProperties = HashMap<String, String>()
        // A null id is logged as the text "null", because toString is called on the nullable
        // value.
        eventProperties.put("notificationId", currentNotification?.id.toString())

        Analytics.logEvent(activity.application, "Notifications.Details Displayed", eventProperties, isPostLogin = true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            threadId = it.getString(NOTIFICATION_THREAD_ID)
        }

        presenter = NotificationsFragmentPresenterImpl(this, NotificationsDataManagerImpl(NotificationsRepositoryImpl(activity)))
    }

    override fun onPause() {
        super.onPause()
        activity?.findViewById<ImageView>(R.id.options_menu_btn)?.visibility = View.GONE

    }

    override fun onResume() {
        super.onResume()
        // The check avoids reading the lateinit list before the first load completes; once the
        // list is loaded, the button hidden by onPause is shown again.
        if (::notifications.isInitialized) {
            setupToolbar()
        }
    }


    override fun onGetDetailsSuccess(response: NotificationList) {
        EspressoIdling.decrement()
        hideProgressDialog()
        // notifications must be set before setupView runs, because setupView reads it.
        notifications = response
        setupView()
    }

    override fun onGetDetailsFailure() {
        EspressoIdling.decrement()
        hideProgressDialog()
    }

}
