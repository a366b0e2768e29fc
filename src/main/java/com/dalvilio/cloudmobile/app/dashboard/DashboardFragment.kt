/*
 * Builds a dashboard screen that summarises three remote sources: pending-customer tickets,
 * notifications and monitoring entities. Each source is loaded through its own presenter, which
 * calls back into this fragment through the view interfaces it implements. onCreateView binds
 * views, creates the presenters, resets the shared lists and the apiCount counter and, when
 * online, shows a progress dialog before starting all three loads. Every success or failure
 * callback then goes through apiCountFunction, which hides the dialog on the third call. Ticket
 * and alert results fill small lists that show two rows collapsed and up to five expanded, toggled
 * by arrow icons, and summary tiles open MainActivity on a chosen screen.
 */
package com.dalvilio.cloudmobile.app.dashboard

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.datamanager.ConsolidatedTicketDataManagerImpl
import com.dalvilio.cloudmobile.app.data.datamanager.MonitorDataManagerImpl
import com.dalvilio.cloudmobile.app.data.datamanager.NotificationsDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepositoryImpl
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringCheck
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverview
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewParser
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewValue
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepositoryImpl
import com.dalvilio.cloudmobile.app.data.remote.notification.NotificationsRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFeatureFragment
import com.dalvilio.cloudmobile.app.features.ctTickets.ConsolidatedTicketFragmentPresenterImpl
import com.dalvilio.cloudmobile.app.features.ctTickets.ConsolidatedTicketFragmentView
import com.dalvilio.cloudmobile.app.features.monitoring.MonitoringPresenterImpl
import com.dalvilio.cloudmobile.app.features.monitoring.MonitoringView
import com.dalvilio.cloudmobile.app.features.notifications.NotificationsFragmentPresenterImpl
import com.dalvilio.cloudmobile.app.features.notifications.NotificationsFragmentView
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.model.monitoring.MonitoringConstantsV2
import com.dalvilio.cloudmobile.app.model.notifications.Notifications
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.authentication.MainActivity
import com.dalvilio.cloudmobile.utils.Utils

class DashboardFragment : BaseFeatureFragment(), ConsolidatedTicketFragmentView,
    NotificationsFragmentView, MonitoringView {

    private var criticalAlarmLayout: LinearLayoutCompat? = null
    private var warningAlarmLayout: LinearLayoutCompat? = null
    private var okAlarmLayout: LinearLayoutCompat? = null
    private var pendingTicketLayout: LinearLayoutCompat? = null
    private var notificationsLayout: LinearLayoutCompat? = null
    private var feedback: AppCompatTextView? = null // feedback
    private var arrow: AppCompatImageView? = null
    private var arrowDown: AppCompatImageView? = null
    private var arrowMonitoring: AppCompatImageView? = null
    private var arrowDownMonitoring: AppCompatImageView? = null
    private var viewAll: LinearLayoutCompat? = null
    private var viewAllAlerts: LinearLayoutCompat? = null
    private var pending_ticket_count: AppCompatTextView? = null
    private var notification_ticket_count: AppCompatTextView? = null
    private var critical_alarm_count:  AppCompatTextView? = null
    private var warning_alarm_count:  AppCompatTextView? = null
    private var ok_alarm_count:  AppCompatTextView? = null
    private var noPendingTickets :AppCompatTextView? = null
    private var noMonitoringTickets :AppCompatTextView? = null

    /**
     * Backing list handed to ticketListAdapter in onCreateView; rows are appended by replaceData,
     * and the arrow handlers clear and refill this same instance.
     */
    private var recentItemsList = ArrayList<ConsolidatedTickets.Ticket?>()
    /**
     * Backing list for monitoringAdapter, filled by replaceAlertData in the same way as
     * recentItemsList.
     */
    private var recentAlertsList = ArrayList<MonitoringOverviewValue?>()
    /**
     * Collects the NOSTATE-filtered critical, warning and ok entities before they are sorted by
     * timestamp in onGetEntitiesSuccess.
     */
    private var monitoringArraylist = ArrayList<MonitoringOverviewValue?>() //Monitoring
    private lateinit var presenter: NotificationsFragmentPresenterImpl
    private lateinit var mPresenter: ConsolidatedTicketFragmentPresenterImpl
    /**
     * Its status is set to "Pending Customer" in onCreateView, and this one object is passed to
     * every ticket load.
     */
    lateinit var mCurrentFilterObject: ConsolidatedTickets.TicketFilter
    private var notificationFilter: Notifications.NotificationFilter? = null
    private lateinit var pendingCustomerRecyclerview: RecyclerView
    private lateinit var monitoringRecyclerview: RecyclerView //Monitoring
    private var logoIv: AppCompatImageView? = null
    private lateinit var ticketListAdapter: PendingTicketsAdapter
    private lateinit var monitoringAdapter: MonitoringAdapter //Monitoring
    private lateinit var monitoringParser: MonitoringOverviewParser //Monitoring
    private lateinit var monitoringPresenter: MonitoringPresenterImpl //Monitoring
    /**
     * Counts finished load callbacks, success or failure; with three loads, the value 3 means all
     * have answered.
     */
    private var apiCount: Int = 0 //Monitoring
    override fun isNetworkConnected(): Boolean {
        TODO("not implemented")
    }




    companion object {
        @JvmStatic
        fun newInstance(): DashboardFragment {
            // The arguments Bundle is empty, so the fragment reads nothing from it.
            return DashboardFragment().apply {
                arguments = Bundle().apply {

                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_dashboard, container, false)
                pendingTicketLayout = view.findViewById(R.id.pendingTicketLayout)
                notificationsLayout = view.findViewById(R.id.notificationsLayout)
        criticalAlarmLayout = view.findViewById(R.id.criticalAlarmLayout)
        warningAlarmLayout = view.findViewById(R.id.warningAlarmLayout)
        okAlarmLayout = view.findViewById(R.id.okAlarmLayout)
        feedback = view.findViewById(R.id.feedback) // feedback
        arrow = view.findViewById(R.id.arrow)
        arrowDown = view.findViewById(R.id.arrow_down)
        arrowMonitoring = view.findViewById(R.id.arrowMonitoring) //monitoring
        arrowDownMonitoring = view.findViewById(R.id.arrowDownMonitoring) //monitoring
        viewAll = view.findViewById(R.id.viewAll)
        pending_ticket_count = view.findViewById(R.id.pending_ticket_count)
        notification_ticket_count = view.findViewById(R.id.notification_ticket_count)
        critical_alarm_count = view.findViewById(R.id.critical_alarm_count)
        warning_alarm_count = view.findViewById(R.id.warning_alarm_count)
        ok_alarm_count = view.findViewById(R.id.ok_alarm_count)
        noPendingTickets = view.findViewById(R.id.noPendingTickets)
        pendingCustomerRecyclerview = view.findViewById(R.id.pendingCustomerRecyclerview)
        monitoringRecyclerview = view.findViewById(R.id.monitoringRecyclerview) //monitoring
        noMonitoringTickets = view.findViewById(R.id.noMonitoringTickets) //monitoring
        viewAllAlerts = view.findViewById(R.id.viewAllAlerts) //monitoring
        logoIv = view.findViewById(R.id.logoIv)

        // Each presenter gets this fragment as its view and a data manager wrapping a repository
        // built from the hosting activity.
        mPresenter = ConsolidatedTicketFragmentPresenterImpl(
            this, ConsolidatedTicketDataManagerImpl(
                activity,
                ConsolidatedTicketRepositoryImpl(activity)
            )
        )
        presenter = NotificationsFragmentPresenterImpl(this,
            NotificationsDataManagerImpl(NotificationsRepositoryImpl(activity)))
        monitoringPresenter=  MonitoringPresenterImpl(this,
            MonitorDataManagerImpl(activity,MonitoringRepositoryImpl(activity))) // Monitoring

        mCurrentFilterObject = ConsolidatedTickets.TicketFilter()

        // The counter and lists are reset because the view can be created again on the same
        // instance. If apiCount kept a leftover 3, the next callbacks would make it 4, 5 and 6,
        // never equal 3, and the dialog would stay up.
        apiCount = 0
        recentItemsList.clear()
        recentAlertsList.clear()
        monitoringArraylist.clear()

        // The adapters wrap the live lists, so the later replaceData and replaceAlertData calls
        // append to the same lists these adapters hold.
        ticketListAdapter = PendingTicketsAdapter(recentItemsList)
        monitoringAdapter = MonitoringAdapter(recentAlertsList) //monitoring

        mCurrentFilterObject.status = "Pending Customer"
        // The notification filter held by the application object is reused when it exists;
        // otherwise a default filter is created.
        notificationFilter =
            if ((activity?.applicationContext as RackspaceCloudApplication?)?.notificationFilterFilter != null) {

                (activity?.applicationContext as RackspaceCloudApplication?)?.notificationFilterFilter
            } else {

                Notifications.NotificationFilter()
            }

        // When offline, only a toast appears: no dialog is shown and no load starts, so apiCount
        // stays 0 and the count labels keep their layout values.
        if (Utils.networkConnected(activity)) {
            showProgressDialog()
            doLoadTicketsFromRemote()
              doLoadNotificationsFromRemote()
            doLoadMonitoringData()  // Monitoring

        } else {
            Toast.makeText(
                activity,
                resources.getString(R.string.network_unavailable),
                Toast.LENGTH_SHORT
            ).show()
        }

        // Each summary tile opens MainActivity with a different boolean extra that names the
        // screen to show.
        pendingTicketLayout?.setOnClickListener {

            openMainActivity(MainActivity.PARAM_VIEW_PENDING_TICKET)
        }
        notificationsLayout?.setOnClickListener {

            openMainActivity(MainActivity.PARAM_VIEW_NOTIFICATIONS)
        }
        criticalAlarmLayout?.setOnClickListener {

            openMainActivity(MainActivity.PARAM_VIEW_CRITICAL_ALARM)
        }
        warningAlarmLayout?.setOnClickListener {

            openMainActivity(MainActivity.PARAM_VIEW_WARNING_ALARM)
        }
        okAlarmLayout?.setOnClickListener {

            openMainActivity(MainActivity.PARAM_VIEW_OK_ALARM)
        }

          feedback?.setOnClickListener {
              onClickFeedback()
          }

        // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits; only when they equal
        // NIGHT_YES is the logo swapped.
        if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {

            logoIv?.setImageDrawable( resources.getDrawable(R.drawable.ic_rackspace_logo));
        }
        return view
    }


    /**
     * The format string is filled with the account name ("N/A" when absent), the tenant id, user
     * id, user email and a version label, in that order.
     */
    private fun onClickFeedback() {

        //Invokes Email Client with following content
        val app = this.activity.application as RackspaceCloudApplication
        val emailBody = String.format(
            resources.getString(R.string.feedback_email_body),
            app.currentAccount?.name ?: "N/A",
            Constants.getTenantId(activity, app.currentAccount),
            Constants.getUserId(
                activity,
                (activity.applicationContext as RackspaceCloudApplication).currentAccount
            ),
            Constants.getKeyUserEmail(activity, app.currentAccount),
            "8.0.6"
        )

        // ACTION_VIEW with a mailto: URI limits the choice to mail handlers, and the recipient,
        // subject and body are passed as extras.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("mailto:") // only email apps should handle this
        intent.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf(resources.getString(R.string.feedback_email_address))
        )
        intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.dashboard_feedback))
        intent.putExtra(Intent.EXTRA_TEXT, emailBody)

        // The analytics event is logged before startActivity, so it is recorded even when no mail
        // app exists; that case throws ActivityNotFoundException, and a long toast is shown
        // instead.
        try {
            Analytics.logEvent(
                activity?.application,
                "Support.Give Feedback Displayed"
            )
            startActivity(intent)

        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                activity, resources.getString(R.string.settings_fragment_app_feedback_no_supported_apps_error_txt),
                Toast.LENGTH_LONG
            )
                .show()
        }
    }

    private fun doLoadTicketsFromRemote(
        isPagination: Boolean = false,
        url: String? = null
    ) {
        // A paginated load needs a non-blank next-page url and is skipped otherwise; a first-page
        // load goes ahead with whatever url is given, null by default.
        if (isPagination) {

            if (!url.isNullOrBlank()) {
                mPresenter.doLoadTickets(
                    mCurrentFilterObject,
                    isPagination, url
                )
            }

        } else {

            mPresenter.doLoadTickets(mCurrentFilterObject, isPagination, url)

        }
    }

    // monitoring -start
    private fun doLoadMonitoringData() {
        monitoringPresenter.getEntities()
    }
    // monitoring -end
    private fun doLoadNotificationsFromRemote(
        isPagination: Boolean = false,
        url: String? = null
    ) {
        // Only the literal text "null" blocks the load; a Kotlin null url is not equal to it, so
        // the default call proceeds.
        if (url != "null") {
            presenter.doLoadNotifications(isPagination, url, notificationFilter)

        }
    }

    override fun onGetNotificationSuccess(
        response: Notifications.NotificationList,
        isPagination: Boolean
    ) {

        // This counts toward the three callbacks before the label is set, so the dialog logic does
        // not depend on the response content.
        apiCountFunction()
        notification_ticket_count?.text ="" + response.count
    }

    override fun onGetNotificationFailure() {
        apiCountFunction()
    }

    /**
     * The target screen is signalled by which extra key is set to true, alongside the
     * PARAM_EVENT_CLICk flag.
     */
    private fun openMainActivity(view: String) {

        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra(view, true)
        intent.putExtra(MainActivity.PARAM_EVENT_CLICk, true)
        startActivity(intent)
    }

    /**
     * This and the following overrides are empty: the bare Unit expression does nothing, and each
     * exists only to satisfy the implemented view interfaces.
     */
    override fun initializeAdapter() {
        Unit
    }

    override fun showSnackbar(resId: Int) {
        Unit
    }

    override fun showToast(resId: Int, length: Int) {
        Unit
    }

    override fun hideKeyboard(view: View?) {
        Unit
    }

    override fun resetInfinitePagination() {
        Unit
    }

    override fun startTicketDetailsFragment(
        ticket: ConsolidatedTickets.Ticket?,
        ticketId: String?
    ) {
        Unit
    }

    // Monitoring
    override fun startEntityDetailsFragment(
        monitoringOverviewValue: MonitoringOverviewValue,
        checksForEntity: ArrayList<MonitoringCheck>
    ) {
    }

    /**
     * Counts the callback first, then turns the overview into one list sorted newest-first by the
     * timestamp of each entity's first latest alarm state.
     */
    override fun onGetEntitiesSuccess(response: MonitoringOverview) {
        apiCountFunction()
        monitoringParser = MonitoringOverviewParser(response)
        val timeStampList = ArrayList<Long>()
        val sortedData = ArrayList<MonitoringOverviewValue?>()
        var criticalData = ArrayList<MonitoringOverviewValue?>()
        var warningData = ArrayList<MonitoringOverviewValue?>()
        var okData = ArrayList<MonitoringOverviewValue?>()

        val dataForCritical = monitoringParser.getEntities(MonitoringConstantsV2.AlarmState.CRITICAL)

        val dataForWarning = monitoringParser.getEntities(MonitoringConstantsV2.AlarmState.WARNING)
        val dataForOk = monitoringParser.getEntities(MonitoringConstantsV2.AlarmState.OK)


        // Each state's list drops entities whose first latest alarm state equals NOSTATE's name,
        // so the three count labels below show the filtered sizes.
        var i = 0
        val size = dataForCritical!!.size
        while (i < size) {
            val state = dataForCritical[i]?.latest_alarm_states?.get(0)?.state
            if (state!=MonitoringConstantsV2.AlarmState.NOSTATE.name){
                criticalData.add(dataForCritical[i])
            }
            i++
        }

        var j = 0
        val size2 = dataForWarning!!.size
        while (j < size2) {
            val state = dataForWarning[j]?.latest_alarm_states?.get(0)?.state
            if (state!=MonitoringConstantsV2.AlarmState.NOSTATE.name){
                warningData.add(dataForWarning[j])
            }
            j++
        }

        var k = 0
        val size3 = dataForOk!!.size
        while (k < size3) {
            val state = dataForOk[k]?.latest_alarm_states?.get(0)?.state
            if (state!=MonitoringConstantsV2.AlarmState.NOSTATE.name){
                okData.add(dataForOk[k])
            }
            k++
        }




        critical_alarm_count?.text ="" + criticalData.size
        warning_alarm_count?.text ="" +warningData.size
        ok_alarm_count?.text ="" + okData.size

        // monitoringArraylist is cleared only when the view is created, so repeated successes keep adding to it. The order
        // critical, warning, ok matters only for breaking timestamp ties in the sort below.
        monitoringArraylist.addAll(criticalData)
        monitoringArraylist.addAll(warningData)
        monitoringArraylist.addAll(okData)

        if (monitoringArraylist!!.size == 0) {
            noMonitoringTickets?.visibility = View.VISIBLE
            monitoringRecyclerview.visibility = View.GONE
            return

        } else {
            // Collects the distinct first-state timestamps, then sorts them ascending and reverses
            // them to get newest first.
            var sort =0
            while(sort < monitoringArraylist.size){
                val timeStamp = monitoringArraylist[sort]!!.latest_alarm_states!![0].timestamp!!
                if (!timeStampList.contains(timeStamp)) timeStampList.add(timeStamp)
                sort++
            }
            timeStampList.sort()
            timeStampList.reverse()
            // For each timestamp, appends every entity carrying it in list order. Example: A=5,
            // B=9, C=5 gives timestamps [9, 5] and the order B, A, C.
            var i=0
            while (i < timeStampList.size){
                var j=0
                while(j < monitoringArraylist.size){
                    if (timeStampList[i].toString() == monitoringArraylist[j]!!.latest_alarm_states!![0].timestamp.toString()){
                        sortedData.add(monitoringArraylist[j])
                    }
                    j++
                }
                i++
            }


            // More than two entries shows a collapsed view of the first two plus the expand arrow.
            // With two or fewer, a new adapter over sortedData replaces the one wrapping
            // recentAlertsList.
            if (sortedData.size > 2) {
                setArrowVisiblity(arrowMonitoring, arrowDownMonitoring)

                for (i in 0..1) {
                    replaceAlertData(i, sortedData)
                }

            } else {
                monitoringAdapter = MonitoringAdapter(sortedData)
            }

        }

        // Expand shows up to five rows and reveals "view all" only past five. Example: 7 entries
        // give 5 rows plus the link, and 4 entries give 4 rows.
        arrowMonitoring?.setOnClickListener {
            arrowMonitoring?.visibility = View.GONE
            arrowDownMonitoring?.visibility = View.VISIBLE
            recentAlertsList.clear()
            if (sortedData.size > 5) {
                viewAllAlerts?.visibility = View.VISIBLE
                for (i in 0..4) {
                    replaceAlertData(i, sortedData)
                }
            } else if (sortedData.size <= 5) {
                for (i in 0 until sortedData.size) {
                    replaceAlertData(i, sortedData)
                }
            }
        }

        // Collapse goes back to two rows, but only when at least two entries exist; the handlers
        // capture this call's sortedData.
        arrowDownMonitoring?.setOnClickListener {
            setArrowVisiblity(arrowMonitoring, arrowDownMonitoring)
            recentAlertsList.clear()
            viewAllAlerts?.visibility = View.GONE
            if (sortedData.size >= 2) {
                for (i in 0..1) {
                    replaceAlertData(i, sortedData)
                }
            }

        }

        viewAllAlerts?.setOnClickListener {
            openMainActivity(MainActivity.PARAM_VIEW_CRITICAL_ALARM)
        }

        // The list is configured before its adapter is attached, whichever adapter the branch
        // above left in monitoringAdapter.
        setAdapterData(monitoringRecyclerview)
        monitoringRecyclerview.adapter = monitoringAdapter
    }

    /**
     * The empty state appears only when no earlier success has collected any entity, so stale rows
     * are not hidden by a later failure.
     */
    override fun onGetEntitiesFailure() {
        if (monitoringArraylist!!.size == 0) {
            noMonitoringTickets?.visibility = View.VISIBLE
            monitoringRecyclerview.visibility = View.GONE
        }
        apiCountFunction()
    }

    override fun toastNoMonitorError() {

    }
    // Monitoring end

    override fun onGetTicketSuccess(
        response: ConsolidatedTickets.TicketList,
        isPagination: Boolean
    ) {
        // The label shows response.total, while the row decisions below use the size of the
        // returned tickets list.
        apiCountFunction()
        pending_ticket_count?.text ="" + response.total

        // A total of 0 returns early, so no arrow handlers are wired and no adapter is attached.
        if (response.total!! == 0 ) {
            noPendingTickets?.visibility = View.VISIBLE
            pendingCustomerRecyclerview.visibility = View.GONE
            return

        } else {
            // As with alerts, more than two tickets shows two rows with the expand arrow;
            // otherwise a new adapter wraps response.tickets directly.
            if (response.tickets!!.size > 2) {
                setArrowVisiblity(arrow, arrowDown)

                for (i in 0..1) {
                    replaceData(i, response)
                }

            } else {
                ticketListAdapter =
                    PendingTicketsAdapter(response.tickets as ArrayList<ConsolidatedTickets.Ticket?>)
            }

        }

        // Expand clears the visible rows and re-adds up to five, showing "view all" only when
        // there are more than five tickets.
        arrow?.setOnClickListener {
            arrow?.visibility = View.GONE
            arrowDown?.visibility = View.VISIBLE
            recentItemsList.clear()
                if (response.tickets!!.size > 5) {
                    viewAll?.visibility = View.VISIBLE
                    for (i in 0..4) {
                        replaceData(i, response)
                    }
                } else if (response.tickets!!.size <= 5) {
                    for (i in 0 until response.tickets!!.size) {
                        replaceData(i, response)
                    }
                }
        }

        // Collapse restores the first two rows when at least two tickets exist.
        arrowDown?.setOnClickListener {
            setArrowVisiblity(arrow, arrowDown)
            viewAll?.visibility = View.GONE
            recentItemsList.clear()
                if (response.tickets!!.size >= 2) {
                    for (i in 0..1) {
                        replaceData(i, response)
                    }
                }

        }

        viewAll?.setOnClickListener {
            openMainActivity(MainActivity.PARAM_VIEW_PENDING_TICKET)
        }

        setAdapterData(pendingCustomerRecyclerview)
        pendingCustomerRecyclerview.adapter = ticketListAdapter
    }

    /**
     * A ticket failure always shows the empty state, whatever rows are already present.
     */
    override fun onGetTicketFailure() {
        noPendingTickets?.visibility = View.VISIBLE
        pendingCustomerRecyclerview.visibility = View.GONE
        apiCountFunction()
    }

    /**
     * The check is for equality, so the dialog is hidden exactly once, on the third callback; any
     * later callbacks leave it alone.
     */
    private fun apiCountFunction(){
        apiCount++
        if (apiCount == 3){
            hideProgressDialog()
        }
    }

    /**
     * Appends the ticket at index i and pushes the whole list to the adapter. Callers clear the
     * list first and loop from 0, so it mirrors the first n tickets.
     */
    private fun replaceData(i: Int, response: ConsolidatedTickets.TicketList) {
        recentItemsList.add(response.tickets?.get(i))
        ticketListAdapter.replaceData(recentItemsList)
    }

    /**
     * Same pattern as replaceData, taking the entry from the given sorted alert list.
     */
    private fun replaceAlertData(i: Int, criticalList: ArrayList<MonitoringOverviewValue?>) {
        recentAlertsList.add(criticalList[i])
        monitoringAdapter.replaceData(recentAlertsList)
    }

    /**
     * Sets a vertical LinearLayoutManager and fixed size, and adds the divider decoration only
     * while the fragment has an activity; the divider drawable must resolve because of the !!.
     */
    private fun setAdapterData(recyclerView: RecyclerView) {
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        if (activity != null) {
            val dividerDrawable = ContextCompat.getDrawable(
                activity,
                R.drawable.divider
            )
            recyclerView.addItemDecoration(DividerItemDecorator(dividerDrawable!!))
        }

    }

    /**
     * Sets the collapsed state: the expand arrow is visible and the collapse arrow is gone.
     */
    private fun setArrowVisiblity(
        arrowFirst: AppCompatImageView?,
        arrowDown: AppCompatImageView?
    ) {
        arrowFirst?.visibility = View.VISIBLE
        arrowDown?.visibility = View.GONE
    }
}
