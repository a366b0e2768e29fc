/*
 * Shows one monitoring alarm's name, status badge, check and entity, then fetches that alarm's
 * changelog and lists its state changes as rows with a day label and time. onCreate reads the
 * alarm, monitoring URL and account from the arguments and builds the changelog URL.
 * onActivityCreated then either redraws rows from a restored log list or starts a request through
 * the presenter. Results come back through the object from getAlarmCallback into onResponse or
 * onErrorResponse, and the overridden view methods inflate rows, set the title and switch between
 * the list and the empty text. The row count, log list, response flag, empty text and title are
 * saved so a recreated fragment can redraw without fetching again.
 */
package com.dalvilio.cloudmobile.app.features.monitoring.Alarm

import android.accounts.Account
import android.app.Activity
import android.app.DialogFragment
import android.app.Fragment
import android.app.FragmentManager
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import butterknife.ButterKnife

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.datamanager.MonitorDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepository
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.model.monitoring.MonitoringConstantsV2
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.monitoring.MonitoringConstants.AlarmState
import com.dalvilio.cloudmobile.monitoring.data.ChangelogsResponseJSON
import com.dalvilio.cloudmobile.monitoring.data.MonitoringAlarm
import com.dalvilio.cloudmobile.network.CloudServerError
import com.dalvilio.cloudmobile.network.NetworkClient
import com.dalvilio.cloudmobile.network.PlotServerError
import com.dalvilio.cloudmobile.network.RoleChangeError
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity
import com.dalvilio.cloudmobile.ui.ErrorAlert
import com.dalvilio.cloudmobile.widget.AppTextView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * [Fragment] class to load a alarm details
 */
class AlarmDetailFragment : BaseFragment(), AlarmDetailView,
    Response.ErrorListener,
    Response.Listener<Pair<ChangelogsResponseJSON, Long>> {

    /**
     * Comes from the arguments; while it stays null no request is made and the header fields keep
     * their layout defaults.
     */
    private var mAlarm: MonitoringAlarm? = null
    /**
     * Inflated lazily from the stub_list ViewStub; null until then, and reset to null in
     * onCreateView so a new view hierarchy inflates its own stub.
     */
    private var mContainerLayout: LinearLayout? = null
    /**
     * Inflated lazily from the stub_empty ViewStub; its current text is what onSaveInstanceState
     * stores as the error message.
     */
    private var mEmptyView: AppTextView? = null
    /**
     * Built in onCreate only when both the alarm and the monitoring URL are present; null here
     * blocks the request in getAlarmsOrError.
     */
    private var mUrl: String? = null

    private var mApplication: RackspaceCloudApplication? = null
    private var mNetworkClient: NetworkClient? = null

    private var mAccount: Account? = null
    /**
     * Set through updateCurrentMaxState, sent back to the presenter with every response and kept
     * across recreation; starts at 0.
     */
    private var mCurrentStateCount = 0

    /**
     * The same list instance is passed to the presenter on each response; whatever it holds is
     * saved as a parcelable list and redrawn row by row on restore.
     */
    private var mLogsList: ArrayList<ChangelogsResponseJSON.ChangelogValueJSON>? = null
    /**
     * True once a response or a handled error has arrived; after recreation it stops
     * getAlarmsOrError from issuing the request again.
     */
    private var mResponseBack = false
    /**
     * Restored text of the empty view, redisplayed by getAlarmsOrError when a response had already
     * come back.
     */
    private var mErrorMessage: String? = null
    /**
     * Restored title text, used when redrawing saved rows and as the saved title when no view is
     * attached.
     */
    private var mTitleText: String? = null

    /**
     * Created in onCreate, so any use before onCreate throws; onDestroy calls its onDetach.
     */
    lateinit var mPresenter: AlarmDetailPresenterImpl

    /**
     * Returns a new callback object on every call; it forwards results to this fragment's listener
     * methods and drops a failure whose error is null.
     */
    fun getAlarmCallback(): MonitoringRepository.GetAlarmCallback {
        class AlarmListener : MonitoringRepository.GetAlarmCallback {
            override fun getAlarmFailure(error: VolleyError?) {
                if (error != null) {
                    this@AlarmDetailFragment.onErrorResponse(error)
                }
            }

            override fun getAlarmSuccess(response: Pair<ChangelogsResponseJSON, Long>) {
                this@AlarmDetailFragment.onResponse(response)
            }

        }
        return AlarmListener()
    }

    /**
     * The idling counter is decremented before the view check so it stays balanced even when the
     * response arrives after the view is gone.
     */
    override fun onResponse(response: Pair<ChangelogsResponseJSON, Long>) {
        EspressoIdling.decrement()
        if (view == null) return
        // A missing container counts as 0 existing rows.
        val childCount = mContainerLayout?.childCount ?: 0
        // Only the changelog half of the pair is forwarded; the presenter gets null flags instead
        // of the views themselves.
        mPresenter.handleOnResponse(childCount, response.first, mCurrentStateCount, mAlarm, mLogsList,
                MAX_STATES, mContainerLayout == null, mEmptyView == null)
    }


    /**
     * A ViewStub removes itself from the hierarchy once inflated and cannot be inflated again, so
     * the lookup returning null means the container already exists and the field is left as it is.
     */
    override fun setupContainerViewAndMakeGone() {
        if (view!!.findViewById<ViewStub>(R.id.stub_list) != null) {
            mContainerLayout = view!!.findViewById<ViewStub>(R.id.stub_list).inflate() as LinearLayout
            mContainerLayout?.visibility = View.GONE
        }
    }

    override fun setEmptyViewGone() {
        if (mEmptyView != null) {
            mEmptyView?.visibility = View.GONE
        }
    }

    /**
     * Stores the count reported to the view; it is saved and sent back into handleOnResponse.
     */
    override fun updateCurrentMaxState(count: Int) {
        mCurrentStateCount = count
    }

    override fun updateResponseBack() {
        mResponseBack = true
    }

    /**
     * Sets the host activity's title as soon as the fragment is attached.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        activity.setTitle(R.string.alarm_details)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Everything needed to redraw without a network call goes into the bundle; onCreate reads
        // the same keys back.
        outState.putInt(ARG_CURRENT_STATE_COUNT, mCurrentStateCount)
        outState.putParcelableArrayList(ARG_LOGS_LIST, mLogsList)
        outState.putBoolean(ARG_RESPONSE_BACK, mResponseBack)
        // Saves whatever the empty view shows, for example the sync error text, or null if it was
        // never inflated.
        outState.putString(ARG_ERROR_MESSAGE, if (mEmptyView != null) "${mEmptyView!!.text}" else null)
        // Takes the on-screen title when the view exists, otherwise keeps the previously restored
        // title.
        outState.putString(ARG_TITLE_TEXT, if (view?.findViewById<AppTextView>(R.id.title) != null)
        view!!.findViewById<AppTextView>(R.id.title).text.toString() else mTitleText)
    }


    /**
     * Reads arguments first and saved state second; the URL and the presenter are built last
     * because they depend on the alarm and the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var monitoringUrl: String? = null
        if (arguments != null) {
            mAlarm = arguments!!.getParcelable(ARG_ALARM)

            monitoringUrl = arguments!!.getString(ARG_MONITORING_URL)
            mAccount = arguments!!.getParcelable(ARG_ACCOUNT)
        }

        if (savedInstanceState != null) {
            mCurrentStateCount = savedInstanceState.getInt(ARG_CURRENT_STATE_COUNT, 0)
            mLogsList = savedInstanceState.getParcelableArrayList(ARG_LOGS_LIST)
            mResponseBack = savedInstanceState.getBoolean(ARG_RESPONSE_BACK, false)
            mErrorMessage = savedInstanceState.getString(ARG_ERROR_MESSAGE)
            mTitleText = savedInstanceState.getString(ARG_TITLE_TEXT)
        }

        // For example, a monitoring URL ending in "/monitoring" with entity id "en1" gives
        // ".../monitoring/changelogs/alarms?entityId=en1".
        if (mAlarm != null && monitoringUrl != null) {
            mUrl = arguments!!.getString(ARG_MONITORING_URL) + "/changelogs/alarms?entityId=" + mAlarm?.entityRsId
        }
        // Guarantees a non-null list to save and to pass to the presenter when nothing was
        // restored.
        if (mLogsList == null) {
            mLogsList = ArrayList()
        }
        // The data manager and repository are built from the activity, which is attached by the
        // time onCreate runs.
        mPresenter = AlarmDetailPresenterImpl(this,  MonitorDataManagerImpl(activity, MonitoringRepositoryImpl(activity)))

    }

    /**
     * Runs after onCreateView, so the view and its stubs exist throughout this method.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mApplication = activity.application as RackspaceCloudApplication
        // Registers this fragment as the application's changelog and error listener; onDestroy
        // clears both so the application stops referencing it.
        mApplication!!.activityChangelogsListener = this
        mApplication!!.activityErrorListener = this
        mNetworkClient = NetworkClient(mApplication!!.requestQueue, mApplication!!.objectMapper)

        // A restored non-empty list rebuilds the rows from the saved log without a new request.
        // With size 0, every call appends a fresh row; only the first row uses the unfaded color.
        if (mLogsList != null) {
            if (mLogsList!!.size > 0) {
                // Restored rows are shown directly, so the saved title is put back and the
                // progress bar hidden.
                view!!.findViewById<AppTextView>(R.id.title).text = mTitleText
                val li = activity.layoutInflater
                view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                // The container must be inflated here because onCreateView reset it to null.
                mContainerLayout = view!!.findViewById<ViewStub>(R.id.stub_list).inflate() as LinearLayout
                for ((index, item) in mLogsList!!.withIndex()) {
                    updateStateRowUI(0, index, item)
                }
            } else {
                getAlarmsOrError(savedInstanceState)
            }
        } else {
            getAlarmsOrError(savedInstanceState)
        }
    }

    /**
     * Passes the given URL, not the field, to the presenter together with a fresh callback.
     */
    override fun getAlarms(mUrl: String?) {
        mPresenter.getAlarms(mUrl, getAlarmCallback())
    }

    fun getAlarmsOrError(savedInstanceState: Bundle?) {
        // A request is made on first creation or when no response had arrived before recreation,
        // and only when alarm, url and account were all supplied. Otherwise the saved error text
        // is redisplayed instead.
        if ((savedInstanceState == null || !mResponseBack) && mAlarm != null && mUrl != null && mAccount != null) {
            // Matched by the decrement at the start of onResponse and onErrorResponse.
            EspressoIdling.increment()
            mPresenter.getAlarms(mUrl, getAlarmCallback())
        } else if (mResponseBack && mErrorMessage != null) {
            // When a response was already received and empty text was saved, the spinner is hidden
            // and that text is shown without a new request.
            val pb = view!!.findViewById(R.id.progress_bar) as ProgressBar
            pb.visibility = View.GONE
            mEmptyView = view!!.findViewById<ViewStub>(R.id.stub_empty).inflate() as AppTextView
            mEmptyView?.text = mErrorMessage
        }
    }

    /**
     * Inflates the layout, binds views with ButterKnife and fills the header from the alarm before
     * any changelog arrives.
     */
    override fun onCreateView(li: LayoutInflater, parent: ViewGroup?, savedState: Bundle?): View? {
        val v = li.inflate(R.layout.alarm_detail_fragment, parent, false)
        ButterKnife.inject(this, v)

        //just to be sure, reset back views
        mEmptyView = null
        mContainerLayout = null
        // Collects the alarmStatus parameter for the "Alarm Details Displayed" analytics event; it
        // stays empty when no alarm was supplied.
        val errorAnalyticParams = HashMap<String, String>()
        if (mAlarm != null) {
            (v.findViewById(R.id.name) as AppTextView).text = mAlarm?.alarmName
                     // State code 2 maps to OK with green, 4 to WARNING with yellow, 5 to CRITICAL
                     // with red, and any other value, null included, to NOSTATE with grey; the
                     // same label fills the badge, the status text and the analytics parameter.
                     when (mAlarm?.alarmStateCode) {
                         2 -> {
                             errorAnalyticParams["alarmStatus"] = MonitoringConstantsV2.AlarmState.OK.toString()
                             (v.findViewById<TextView>(R.id.alarm_status_tv)).setText(MonitoringConstantsV2.AlarmState.OK.toString())
                             (v.findViewById<TextView>(R.id.alarm_status_tv)).setBackgroundColor(resources.getColor(R.color.global_ok_green_2018))
                             (v.findViewById(R.id.status) as AppTextView).text = MonitoringConstantsV2.AlarmState.OK.toString()
                         }
                        4 -> {
                            errorAnalyticParams["alarmStatus"] = MonitoringConstantsV2.AlarmState.WARNING.toString()
                            (v.findViewById<TextView>(R.id.alarm_status_tv)).setText(MonitoringConstantsV2.AlarmState.WARNING.toString())
                            (v.findViewById<TextView>(R.id.alarm_status_tv)).setBackgroundColor(resources.getColor(R.color.global_warning_yellow_2018))
                            (v.findViewById(R.id.status) as AppTextView).text = MonitoringConstantsV2.AlarmState.WARNING.toString()
                        }
                        5 -> {
                            errorAnalyticParams["alarmStatus"] = MonitoringConstantsV2.AlarmState.CRITICAL.toString()
                            (v.findViewById<TextView>(R.id.alarm_status_tv)).setText(MonitoringConstantsV2.AlarmState.CRITICAL.toString())
                            (v.findViewById<TextView>(R.id.alarm_status_tv)).setBackgroundColor(resources.getColor(R.color.global_critical_red_2018))
                            (v.findViewById(R.id.status) as AppTextView).text = MonitoringConstantsV2.AlarmState.CRITICAL.toString()
                        }
                         else -> {
                             errorAnalyticParams["alarmStatus"] = MonitoringConstantsV2.AlarmState.NOSTATE.toString()
                             (v.findViewById<TextView>(R.id.alarm_status_tv)).setText(MonitoringConstantsV2.AlarmState.NOSTATE.toString())
                             (v.findViewById<TextView>(R.id.alarm_status_tv)).setBackgroundColor(resources.getColor(R.color.global_text_secondary_grey_color_2018))
                             (v.findViewById(R.id.status) as AppTextView).text = MonitoringConstantsV2.AlarmState.NOSTATE.toString()
                         }
            }
            (v.findViewById(R.id.check) as AppTextView).text = mAlarm?.checkName
            (v.findViewById(R.id.entity) as AppTextView).text = mAlarm?.entityName
        }
        //Add Analytics
        Analytics.logEvent(activity.application, "Monitoring.Entity Alarm Details Displayed", errorAnalyticParams, true)
        return v
    }

    /**
     * Clears the application listeners only if onActivityCreated set them, then detaches the
     * presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mApplication != null) {
            mApplication?.activityChangelogsListener = null
            mApplication?.activityErrorListener = null
        }
        mPresenter.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the ButterKnife bindings made in onCreateView.
        ButterKnife.reset(this)
    }

    /**
     * Reuses the existing child at index when index is below size and makes it visible; otherwise
     * inflates a new row and appends it. With size 3, index 1 reuses child 1 while index 3 adds a
     * fourth row.
     */
    override fun updateStateRowUI(
        size: Int,
        index: Int,
        changelogJSON: ChangelogsResponseJSON.ChangelogValueJSON
    ) {
        val inflater = activity.layoutInflater

        val resources = resources

        val view: LinearLayout
        if (index < size) {
            view = mContainerLayout?.getChildAt(index) as LinearLayout
            view.setVisibility(View.VISIBLE)
        } else {
            view = inflater.inflate(R.layout.alarm_state_item, mContainerLayout, false) as LinearLayout
            mContainerLayout?.addView(view)
        }

        // A state name that getByName does not recognise returns null, leaving the row's text and
        // icon as the layout defines them.
        val alarmState = AlarmState.getByName(changelogJSON.state)
        if (alarmState != null) {
            val stateImage = view.findViewById(R.id.state_icon) as ImageView
            val stateText = view.findViewById(R.id.state_text) as AppTextView
            stateText.setText(alarmState.titleName)
            // Only the first row, the newest entry, gets the full color; later rows use the faded
            // variant.
            if (index == 0) {
                stateText.setTextColor((resources.getColorStateList(alarmState.listItemColor)))
            } else {
                stateText.setTextColor(resources.getColorStateList(alarmState.listItemColorFaded))
            }
            // Only OK, WARNING and CRITICAL get an icon; any other known state keeps the layout's
            // image.
            when (alarmState) {
                AlarmState.OK -> stateImage.setImageResource(R.drawable.ok_new)
                AlarmState.WARNING -> stateImage.setImageResource(R.drawable.warning_new)
                AlarmState.CRITICAL -> stateImage.setImageResource(R.drawable.critical_new)
                else -> {
                }
            }
        }

        // formatTime returns the day label and the time as a two-element array.
        val strings = formatTime(changelogJSON.timestamp)
        (view.findViewById(R.id.date) as AppTextView).text = strings[0]
        (view.findViewById(R.id.time) as AppTextView).text = strings[1]
    }

    /**
     * Does nothing until a response has been recorded. Index 0 shows the empty text and the plain
     * title, an index equal to the maximum shows the list with that title resource, and any other
     * index shows the list and hides leftover rows. With childCount 8 and index 5, children 5, 6
     * and 7 are hidden.
     */
    override fun doShowListTitles(
        isEmptyViewNull: Boolean, indexIs0:
        Boolean, indexEqualToMaxState: Boolean,
        indexLessthanChildCount: Boolean, index: Int, childCount: Int
    ) {
        if (mResponseBack) {
            if (view!!.findViewById<ProgressBar>(R.id.progress_bar) != null) {
                // Stop the loading progress bar
                view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }

            if (indexIs0) {
                // The empty view is inflated only if it does not exist yet, since its stub can be
                // inflated once.
                if (isEmptyViewNull) {
                    mEmptyView = view!!.findViewById<ViewStub>(R.id.stub_empty).inflate() as AppTextView
                    mEmptyView?.setText(R.string.there_were_no_changes_over_the_last_7_days)
                }
                showList(false)
                view!!.findViewById<AppTextView>(R.id.title).setText(R.string.alarm_state_changes)
            } else if (indexEqualToMaxState) {
                showList(true)
                view!!.findViewById<AppTextView>(R.id.title).setText(R.string.last_10_alarm_state_changes)
            } else {
                showList(true)
                view!!.findViewById<AppTextView>(R.id.title).setText(R.string.alarm_state_changes_over_7_days)

                if (indexLessthanChildCount) {
                    for (i in index until childCount) {
                        mContainerLayout?.getChildAt(i)?.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Overloads build an ErrorAlert from either a message string or a message resource and share
     * the single display path below.
     */
    private fun showErrorAlert(titleResId: Int, message: String) {
        showErrorAlert(ErrorAlert.newInstance(titleResId, message))
    }

    private fun showErrorAlert(titleResId: Int, messageResId: Int) {
        val alert = ErrorAlert.newInstance(titleResId, messageResId)
        showErrorAlert(alert)
    }

    /**
     * At most one error dialog exists at a time under TAG_ERROR; commitAllowingStateLoss lets the
     * transaction commit even after state has been saved, in which case the dialog is not
     * restored.
     */
    private fun showErrorAlert(alert: ErrorAlert) {
        val fm = childFragmentManager

        if (!checkIfDialogAlreadyExist(fm, TAG_ERROR)) {
            val ft = fm.beginTransaction()
            ft.add(alert, TAG_ERROR)
            ft.commitAllowingStateLoss()
        }
    }

    private fun checkIfDialogAlreadyExist(fm: FragmentManager, tag: String): Boolean {
        val frag = fm.findFragmentByTag(tag)
        // A fragment under the tag that is not a DialogFragment counts as no existing dialog.
        val dialog = frag as? DialogFragment
        return dialog != null
    }

    /**
     * Uses the default locale and time zone. The day label is "Today" or "Yesterday" when the year
     * and day of year match now or now minus one day, otherwise a date such as "Mar 5"; comparing
     * the year too makes January 1 match December 31 of the previous year. The time part is
     * 12-hour with AM/PM and zone.
     */
    private fun formatTime(time: Long): Array<String> {
        val date = Date(time)
        val df = SimpleDateFormat("MMM d")

        val timeEntity = Calendar.getInstance()
        timeEntity.timeInMillis = time

        val today = Calendar.getInstance()

        val yesterday = Calendar.getInstance()
        yesterday.add(Calendar.DATE, -1)

        val sdf = SimpleDateFormat("hh:mm:ss a z")
        val formattedTime = sdf.format(date)

        val strings: Array<String>
        if (timeEntity.get(Calendar.YEAR) == today.get(Calendar.YEAR) && timeEntity.get(Calendar.DAY_OF_YEAR) ==
                today.get(Calendar.DAY_OF_YEAR)) {
            strings = arrayOf("Today", formattedTime)
        } else if (timeEntity.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && timeEntity.get
                                    (Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            strings = arrayOf("Yesterday", formattedTime)
        } else {
            strings = arrayOf(df.format(date), formattedTime)
        }

        return strings
    }

    /**
     * Inflates whichever stub it needs the first time and shows the list or the empty view, hiding
     * the other one if it exists.
     */
    fun showList(show: Boolean) {
        if (show) {
            if (mContainerLayout == null) {
                mContainerLayout = view!!.findViewById<ViewStub>(R.id.stub_list).inflate() as LinearLayout
            }
            mContainerLayout?.visibility = View.VISIBLE
            if (mEmptyView != null) {
                mEmptyView?.visibility = View.GONE
            }
        } else {
            if (mContainerLayout != null) {
                mContainerLayout?.visibility = View.GONE
            }
            if (mEmptyView == null) {
                mEmptyView = view!!.findViewById<ViewStub>(R.id.stub_empty).inflate() as AppTextView
            }
            mEmptyView?.visibility = View.VISIBLE
        }
    }




    /**
     * Auth failures and role changes ask the host activity to log in again, which requires an
     * AccountRequiredFragmentActivity host. A PlotServerError changes nothing, not even the
     * response flag, so a recreated fragment would request again. Any other error shows the sync
     * error text and an alert.
     */
    override fun onErrorResponse(error: VolleyError) {
        EspressoIdling.decrement() // Espresso-keep working
        if (error is AuthFailureError) {
            //possible that session token is invalid/expired
            (activity as AccountRequiredFragmentActivity).relogin(R.string.session_time_out)
        } else if (error is RoleChangeError) {
            (activity as AccountRequiredFragmentActivity).relogin(R.string.role_has_changed)
        } else if (error is PlotServerError) {
            //ignore
        } else {
            // Marks the response as received so a recreated fragment redisplays the saved text
            // instead of fetching again.
            mResponseBack = true
            if (view?.findViewById<ProgressBar>(R.id.progress_bar) != null) {
                view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }
            // With no view attached no empty view is inflated, but the alert is still shown.
            if (mEmptyView == null && view != null) {
                mEmptyView = view!!.findViewById<ViewStub>(R.id.stub_empty).inflate() as AppTextView
            }
            if (mContainerLayout != null) {
                mContainerLayout?.visibility = View.GONE
            }
            mEmptyView?.visibility = View.VISIBLE
            mEmptyView?.setText(R.string.entities_sync_error)

            // A CloudServerError shows the server's own message; the other types map to fixed
            // message resources, with a generic message as the fallback.
            if (error is CloudServerError && error.message != null) {
                val message = error.message
                if (message != null) {
                    showErrorAlert(R.string.error, message)
                }
            } else if (error is NetworkError) {
                showErrorAlert(R.string.error, R.string.network_error)
            } else if (error is ServerError) {
                showErrorAlert(R.string.error, R.string.server_error)
            } else if (error is TimeoutError) {
                showErrorAlert(R.string.error, R.string.timeout_error)
            } else {
                //unknown error
                showErrorAlert(R.string.error, R.string.error_occurred)
            }
        }
    }

    /**
     * Keys shared by the arguments bundle and the saved instance state.
     */
    companion object {

        val TAG = AlarmDetailFragment::class.java.simpleName


        val ARG_ALARM = "arg_alarm"
        val ARG_MONITORING_URL = "arg_monitoring_url"
        val ARG_ACCOUNT = "arg_account"
        val ARG_CURRENT_STATE_COUNT = "arg_current_state_count"
        val ARG_LOGS_LIST = "arg_logs_list"
        val ARG_RESPONSE_BACK = "arg_response_back"
        val ARG_ERROR_MESSAGE = "arg_error_message"
        val ARG_TITLE_TEXT = "arg_title_text"

        /**
         * Tag used to find an already shown error dialog.
         */
        private val TAG_ERROR = "tag_error"

        /**
         * Passed to the presenter as the limit on state rows.
         */
        private val MAX_STATES = 10


        /**
         * Supplies the alarm, account and URL that onCreate reads, so a fragment built here meets
         * the request condition in getAlarmsOrError.
         */
        @JvmStatic
        fun newInstance(alarm: MonitoringAlarm, account: Account, url: String): AlarmDetailFragment {
            val args = Bundle()
            val fragment = AlarmDetailFragment()
            args.putParcelable(ARG_ALARM, alarm)
            args.putParcelable(ARG_ACCOUNT, account)
            args.putString(ARG_MONITORING_URL, url)
            fragment.arguments = args
            return fragment
        }
    }
}
