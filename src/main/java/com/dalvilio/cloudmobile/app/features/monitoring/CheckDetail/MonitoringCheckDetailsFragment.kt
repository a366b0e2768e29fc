/*
 * Shows one monitoring check: a status label coloured by alarm state, the entity and check names,
 * and a CheckBlock widget listing the check's alarms and metric graphs. onCreate reads the
 * serialized check and overview value from the arguments, resolves the account and the monitoring
 * endpoint, and builds the presenter with this fragment as its view. onCreateView fills in the
 * labels and builds mCheck, the widget-side copy of the check. onResume adds the CheckBlock, loads
 * its alarms and requests metrics; a metrics result leads to a multi-plot request, and both kinds
 * of response are passed back to the presenter. The overridden view methods below update the
 * CheckBlock, found by a tag equal to the hash of the check's ID. Clicking an alarm opens
 * AlarmDetailFragment.
 */
package com.dalvilio.cloudmobile.app.features.monitoring.CheckDetail

import android.accounts.Account
import android.accounts.AccountManager
import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.datamanager.MonitorDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewValue
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepository
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.monitoring.Alarm.AlarmDetailFragment
import com.dalvilio.cloudmobile.app.model.monitoring.MonitoringConstantsV2
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.monitoring.data.MonitoringAlarm
import com.dalvilio.cloudmobile.monitoring.data.MonitoringCheck
import com.dalvilio.cloudmobile.monitoring.data.MonitoringRequestJSON
import com.dalvilio.cloudmobile.monitoring.data.MonitoringRequestJSON.MultiplePlotRequestJSON
import com.dalvilio.cloudmobile.monitoring.data.MonitoringResponseJSON
import com.dalvilio.cloudmobile.monitoring.data.MonitoringResponseJSON.MultiplePlotResponseJSON
import com.dalvilio.cloudmobile.monitoring.data.MonitoringResponseJSON.MultiplePlotResponseJSON.MetricJSON
import com.dalvilio.cloudmobile.network.NetworkClient
import com.dalvilio.cloudmobile.network.PlotServerError
import com.dalvilio.cloudmobile.network.RoleChangeError
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity
import com.dalvilio.cloudmobile.ui.ErrorAlert
import com.dalvilio.cloudmobile.utils.Logger
import com.dalvilio.cloudmobile.widget.CheckBlock

import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmStatic


/**
 * Argument key. newInstance and onCreate use the same literal string rather than this constant, so
 * the two values must stay equal.
 */
const val MONITORING_CHECK =
    "ENTITY_MONITORING_CHECK"
/**
 * Argument key for the entity overview value; it must match the literal used in newInstance and
 * onCreate.
 */
const val ENTITY_ALARM_DATA_SET =
    "ENTITY_ALARM_DATA_SET"

class MonitoringCheckDetailsFragment : BaseFragment(), View.OnClickListener, MonitoringCheckDetailsView {

    /**
     * Check read from the arguments, null if none were set; the source of the labels, the state
     * colours and mCheck.
     */
    private var mMonitoringCheck: com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringCheck? = null
    /**
     * Entity overview value from the arguments; supplies the entity label, ID and URI used for
     * clicks, the check block and metrics.
     */
    private var mEntityAlarmDataSet: MonitoringOverviewValue? = null
    internal lateinit var mRootview: View
    private lateinit var mAccount: Account
    private var mApplication: RackspaceCloudApplication? = null
    /**
     * Number of plot points requested; set from the screen density in onResume.
     */
    private var mNumOfPoints: Int = 0

    /**
     * LinearLayout holding the single CheckBlock; every lookup searches inside it by tag.
     */
    lateinit var mChecksBlock: View
    /**
     * Built in onCreateView; onResume and every callback read it, so none of them may run before
     * onCreateView.
     */
    private lateinit var mCheck: com.dalvilio.cloudmobile.monitoring.data.MonitoringCheck


    private lateinit var mPresenter: MonitoringCheckDetailsPresenterImpl

    /**
     * Time of the latest multi-plot request, passed to the presenter with it.
     */
    private var mLastPlotTime: Long = 0
    private var mNetworkClient: NetworkClient? = null
    private var mHandler: Handler? = null

    /**
     * Monitoring endpoint read from the account's user data in onCreate; used for plot requests
     * and handed to AlarmDetailFragment.
     */
    private lateinit var mUriString: String
    /**
     * Null until setReponseMap stores the presenter's map; it is passed back with every plot
     * success.
     */
    private var mResponseMap: HashMap<String, MultiplePlotResponseJSON>? = null

    /**
     * The safe cast counts a fragment with this tag that is not a DialogFragment as absent, so
     * showErrorAlert adds at most one error dialog.
     */
    private fun checkIfDialogAlreadyExist(fm: FragmentManager, tag: String): Boolean {

        val dialogFragment = fm.findFragmentByTag(tag) as? DialogFragment
        return dialogFragment != null
    }

    /**
     * Auth failures and role changes send the user to log in again with a matching message, so the
     * host activity must be an AccountRequiredFragmentActivity. Any other error must be a
     * PlotServerError carrying the original request; another type causes a ClassCastException,
     * which is only logged.
     */
    private fun processFailureResponse(error: VolleyError?) {
        if(error is AuthFailureError){
            (activity as AccountRequiredFragmentActivity).relogin(R.string.session_time_out)
            return
        }

        if(error is RoleChangeError){
            (activity as AccountRequiredFragmentActivity).relogin(R.string.role_has_changed)
            return
        }

        try {

            val plotServerError = error as PlotServerError
            val parentError = plotServerError.parentError
            val requestJSON = plotServerError.requestJSON
            // The three flags report which kind of error wrapped the failure, so the presenter can
            // choose how to report it.
            this.mPresenter.processFailureResponse(requestJSON, mCheck,
                    error.message,
                    parentError is NetworkError,
                    parentError is ServerError,
                    parentError is TimeoutError,
                    mChecksBlock == null,
                    TAG)

        } catch (e: ClassCastException) {
            Logger.LOGI(TAG, "ClassCastException: " + e.message)
        }

    }

    private fun processSuccessResponse(response: Pair<MultiplePlotResponseJSON, Long?>?) {
        // Only the response body in the pair is used; the Long second value is not passed on.
        this.mPresenter.processSuccessResponse(response?.first,
                this.mResponseMap,
                this.mCheck,
                TAG)
    }

    /**
     * Replaces the content of the details host and adds the change to the back stack, so pressing
     * back returns to this check.
     */
    private fun showAlarmDetailsFragment(alarm: MonitoringAlarm) {
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter, R.animator.fragment_exit)
        transaction.replace(R.id.monitoring_check_details_fragment_host, AlarmDetailFragment.newInstance(alarm, mAccount, mUriString))
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onClick(v: View?) {
        // Each clicked view must carry a MonitoringAlarm as its tag; a null view or any other tag
        // makes this cast throw.
        val alarm = v?.tag as MonitoringAlarm
        // Copies the entity label and ID onto the alarm before it is opened, because the detail
        // screen takes only the alarm, the account and the endpoint.
        alarm.entityName = mEntityAlarmDataSet?.entity?.label
        alarm.entityRsId = mEntityAlarmDataSet?.entity?.id
        showAlarmDetailsFragment(alarm)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mMonitoringCheck = arguments.getSerializable("ENTITY_MONITORING_CHECK") as com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringCheck?
            mEntityAlarmDataSet = arguments.getSerializable("ENTITY_ALARM_DATA_SET") as MonitoringOverviewValue?
        }
        // Needs an attached activity and a current account; the !! operators throw otherwise.
        mApplication = activity!!.application as RackspaceCloudApplication
        mAccount = mApplication!!.currentAccount
        mHandler = Handler()
        mNetworkClient = NetworkClient(mApplication?.requestQueue, mApplication?.objectMapper)
        // The presenter gets this fragment as its view, which is how its results reach the
        // overridden methods below.
        this.mPresenter = MonitoringCheckDetailsPresenterImpl(this, MonitorDataManagerImpl(activity!!, MonitoringRepositoryImpl(activity!!)))
        val accountManager = AccountManager.get(activity)
        MonitorDataManagerImpl()
        // The monitoring endpoint is stored in the account's user data under the key built for
        // "cloudMonitoring".
        val key = Constants.getEndpointKey("cloudMonitoring", null)
        mUriString = accountManager.getUserData(mAccount, key)
        val params = HashMap<String, String>()
        // A null status is logged as the text "null", because toString on a null value returns
        // that.
        params.put("checkStatus",mMonitoringCheck?.latest_alarm_status.toString())
        Analytics.logEvent(activity?.application, "Monitoring.Entity Check Details Displayed", params)
    }

    /**
     * Builds the labels and colours from mMonitoringCheck, then builds mCheck, which later
     * lifecycle calls depend on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView =
                inflater.inflate(R.layout.layout_monitoring_check_details, container, false)
        mRootview = rootView
        //TODO localization fix
        var entityStateString = mMonitoringCheck?.latest_alarm_status?.toString()?.lowercase() ?: ""

        // Only the first letter is capitalised, so "CRITICAL" becomes "Critical". A null status
        // is shown as an empty label.
        entityStateString = entityStateString.take(1).uppercase() + entityStateString.drop(1)



        val tv = rootView.findViewById(R.id.entity_check_imp_status_tv) as TextView
        tv.text = entityStateString


        // Critical, warning and OK states each colour the status label's background and the state
        // text's colour and background; NOSTATE only greys the label and the text; any other state
        // or null keeps the layout's defaults.
        when (mMonitoringCheck?.latest_alarm_status) {
            MonitoringConstantsV2.AlarmState.CRITICAL -> {
                val tv = rootView.findViewById(R.id.entity_check_imp_status_tv) as TextView
                tv.setBackgroundResource(R.color.global_critical_red_2018)

                rootView.findViewById<TextView>(R.id.details_check_state_tv)
                        .setTextColor(resources.getColor(R.color.global_critical_red_2018))
                rootView.findViewById<TextView>(R.id.details_check_state_tv)
                        .setBackgroundResource(R.drawable.red_background)

            }
            MonitoringConstantsV2.AlarmState.WARNING -> {
                val tv = rootView.findViewById(R.id.entity_check_imp_status_tv) as TextView
                tv.setBackgroundResource(R.color.global_warning_yellow_2018)

                rootView.findViewById<TextView>(R.id.details_check_state_tv)
                        .setTextColor(resources.getColor(R.color.global_warning_yellow_2018))
                rootView.findViewById<TextView>(R.id.details_check_state_tv)
                        .setBackgroundResource(R.drawable.yellow_background)
            }
            MonitoringConstantsV2.AlarmState.OK -> {
                val tv = rootView.findViewById(R.id.entity_check_imp_status_tv) as TextView
                tv.setBackgroundResource(R.color.global_ok_green_2018)

                rootView.findViewById<TextView>(R.id.details_check_state_tv)
                        .setTextColor(resources.getColor(R.color.global_ok_green_2018))
                rootView.findViewById<TextView>(R.id.details_check_state_tv)
                        .setBackgroundResource(R.drawable.green_background)
            }
            MonitoringConstantsV2.AlarmState.NOSTATE -> {
                val tv = rootView.findViewById(R.id.entity_check_imp_status_tv) as TextView
                tv.setBackgroundResource(R.color.global_text_secondary_grey_color_2018)
                rootView.findViewById<TextView>(R.id.details_check_state_tv)
                        .setTextColor(resources.getColor(R.color.global_text_secondary_grey_color_2018))
            }
            else -> {
            }
        }

        val entityNameTextView = rootView.findViewById(R.id.check_entity_name_tv) as TextView
        entityNameTextView.text = mEntityAlarmDataSet?.entity?.label

        val checkNameTextView = rootView.findViewById(R.id.details_check_name_tv) as TextView
        checkNameTextView.text = mMonitoringCheck?.label

        val checkStateTextView = rootView.findViewById(R.id.details_check_state_tv) as TextView
        checkStateTextView.text = entityStateString

        val checkType = rootView.findViewById(R.id.details_check_type_tv) as TextView
        checkType.text = mMonitoringCheck?.type

        mChecksBlock = rootView.findViewById(R.id.checks_block) as LinearLayout
        // mCheck is built from a null argument and then filled field by field from the received
        // check.
        mCheck = MonitoringCheck(null)
        mCheck.checkRsId = mMonitoringCheck?.id
        mCheck.checkName = mMonitoringCheck?.label
        mCheck.checkType = mMonitoringCheck?.type
        // The state code is the code of the CheckBlock's AlarmState of the same name.
        mCheck.checkStateCode = com.dalvilio.cloudmobile.monitoring.MonitoringConstants.AlarmState.getByName(mMonitoringCheck?.latest_alarm_status?.name).code
        // mMonitoringCheck and its disabled flag must be non-null here, or the !! throws; the flag
        // is stored as 1 for disabled and 0 otherwise.
        if (mMonitoringCheck?.disabled!!) {
            mCheck.disabled = 1
        } else {
            mCheck.disabled = 0
        }
        return rootView

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so it stops acting on this fragment's view after destruction.
        this.mPresenter.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // set title
        activity!!.actionBar!!.title = resources.getString(R.string.monitoring_details)

        //fetch metrics number
        val displaymetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displaymetrics)
        // Example: a density of 2.0 requests 60 points, and a density of 1.5 requests 45.
        mNumOfPoints = (30 * displaymetrics.density).toInt()

        // add check block
        val checkBlock = CheckBlock(activity, mCheck, mPresenter.getEntityType(mEntityAlarmDataSet?.entity?.uri), displaymetrics.density.toDouble(), null, this, null)
        (mChecksBlock as LinearLayout).removeAllViews()
        (mChecksBlock as LinearLayout).addView(checkBlock)
        // The tag is the hash of the check ID, and the same hash is passed to getMetricsData as
        // checkId. The lookups in setNoGraphData, setEmptyMessageToCheckBoxIfFound and
        // updateCheckBlockIfFound find the block only when that value comes back to them.
        checkBlock.tag = mCheck.checkRsId.hashCode()
        //load alarm per checks
        if (mCheck.mAlarmsList == null) {
            // The list is created if missing and emptied, so that adding the alarms again on each
            // resume does not duplicate them.
            mCheck.mAlarmsList = ArrayList()
        }
        mCheck.mAlarmsList.clear()
        //set the alarms for check
        setListOfMonitoringAlarms(this.mPresenter.getAlarmsForCheck(mMonitoringCheck, (activity!!.applicationContext as? RackspaceCloudApplication)?.monitoringOverview))
        // Matched by one decrement in each metrics callback below, so the idling count returns to
        // its previous value whichever callback fires.
        EspressoIdling.increment()

        //fetch check's  graph
        this.mPresenter.getMetricsData(
                mCheck.checkRsId.hashCode(),
                mCheck.checkRsId,
                mCheck.checkType,
                mEntityAlarmDataSet,
                object : MonitoringRepository.CheckMetricsCallbacks {
                    override fun onCheckMetricsFailure(failure: Bundle?) {
                        EspressoIdling.decrement()
                        this@MonitoringCheckDetailsFragment.onCheckMetricsFailure(failure)
                    }

                    override fun onCheckMetricsResult(results: Bundle?) {
                        EspressoIdling.decrement()
                        this@MonitoringCheckDetailsFragment.onCheckMetricsResult(results)
                    }
                })
    }

    fun onCheckMetricsFailure(results: Bundle?) {
        // A null bundle gives null for every value passed to the presenter.
        mNumOfPoints++
        this.mPresenter.onCheckMetricsFailure(
                results?.isEmpty,
                results?.containsKey("check_metrics_check_id"),
                results?.getString("error"),
                mCheck)
    }

    fun onCheckMetricsResult(results: Bundle?) {
        val requestJSON: MonitoringRequestJSON.MultiplePlotRequestJSON? = this.mPresenter.onCheckMetricsResult(
                results?.isEmpty,
                results?.containsKey("check_metrics_check_id"),
                results?.containsKey("check_metrics"),
                results?.getInt("check_metrics_check_id"),
                results?.getParcelableArrayList("check_metrics"),
                mCheck)
        // A null request means there is nothing to plot, so no plot request is made.
        if (requestJSON != null) {
            getMultiPlots(requestJSON)
        }

    }


    override fun getMultiPlots(requestJson: MultiplePlotRequestJSON) {
        // Stamps the request time and raises the idling count before the request starts.
        mLastPlotTime = System.currentTimeMillis()
        EspressoIdling.increment()
        this.mPresenter.getMultiPlotPoints(mUriString,
                mLastPlotTime,
                mNumOfPoints,
                requestJson,
                object: MonitoringRepository.GetMultiPointCallback{
                    override fun getMultiPointFailure(error: VolleyError?) {
                        // Each callback handles the response before decrementing, so the idling
                        // count drops only after the result has been applied.
                        this@MonitoringCheckDetailsFragment.processFailureResponse(error)
                        EspressoIdling.decrement()
                    }

                    override fun getMultiPointSuccess(response: Pair<MultiplePlotResponseJSON,Long?>?){
                        this@MonitoringCheckDetailsFragment.processSuccessResponse(response)
                        EspressoIdling.decrement()
                    }
                })
    }

    override fun showErrorAlert(titleId: Int, messageId: Int) {
        val errorAlert = ErrorAlert.newInstance(titleId, messageId)
        showErrorAlert(errorAlert)
    }

    override fun showErrorAlert(titleId: Int, message: String) {
        val errorAlert = ErrorAlert.newInstance(titleId, message)
        showErrorAlert(errorAlert)
    }

    /**
     * commitAllowingStateLoss lets the alert be added even after the fragment's state has been
     * saved, where a plain commit would throw.
     */
    private fun showErrorAlert(errorAlert: ErrorAlert) {
        val fm = childFragmentManager
        if (!checkIfDialogAlreadyExist(fm, MonitoringCheckDetailsFragment.Companion.TAG_ERROR)) {
            fm.beginTransaction().add(errorAlert, MonitoringCheckDetailsFragment.Companion.TAG_ERROR).commitAllowingStateLoss()
        }
    }

    /**
     * Stores the presenter's map so it can be passed back with each later plot response.
     */
    override fun setReponseMap(responseMap: java.util.HashMap<String, MonitoringResponseJSON.MultiplePlotResponseJSON>) {
        mResponseMap = responseMap
    }

    // Set the checkbox's error message if there is any.
    override fun updateCheckBoxErrorMessage(errorMessage: String,  checkId: Int?) {
        // Looks up the block by mCheck's tag; a missing view or one that is not a CheckBlock
        // leaves the screen unchanged.
        val checkBlock = mChecksBlock.findViewWithTag<View>(mCheck.checkRsId.hashCode())
        if (checkBlock is CheckBlock) {
            checkBlock.showErrorMessageView(errorMessage)
        }

    }

    fun setListOfMonitoringAlarms(alarms: ArrayList<MonitoringAlarm>?) {
        // The cast requires the CheckBlock to be in the container already, so this must run after
        // onResume has added it.
        val checkBlock = mChecksBlock.findViewWithTag<View>(mCheck.checkRsId.hashCode()) as CheckBlock
        checkBlock.updateAlarmsList(alarms)
        // The block always receives the list, but a null list leaves mCheck's alarms unchanged.
        if (alarms != null) {
            mCheck.mAlarmsList.addAll(alarms)
        }
    }

    override fun setNoGraphData(checkId: Int?) {
        // checkId must match the block's tag, or this cast throws.
        val checkBlock = mChecksBlock.findViewWithTag<View>(checkId) as CheckBlock
        checkBlock.updateGraphsData(null)
    }

    //set error message for the check
    override fun setEmptyMessageToCheckBoxIfFound(checkId: Int, requestCheckId: String) {
        // When no CheckBlock has this tag, the request's check ID is logged instead of showing a
        // message.
        val checkBlock = mChecksBlock.findViewWithTag<View>(checkId)
        if (checkBlock is CheckBlock) {
            checkBlock.showEmptyMessageView(R.string.error_loading_graph)
        } else {
            Logger.LOGI(TAG, "check block null: $requestCheckId")
        }

    }

    override fun updateCheckBlockIfFound(checkId: Int, metrics: Array<MetricJSON>, checkRsId: String) {

        // The cast requires a CheckBlock tagged with checkId; the metrics become its graph data.
        val checkBlock = mChecksBlock.findViewWithTag<View>(checkId)
        (checkBlock as CheckBlock).updateGraphsData(metrics)

    }

    companion object {

        //Fragment Tag
        val TAG = MonitoringCheckDetailsFragment::class.java.canonicalName
        /**
         * Fragment tag of the error dialog, checked before a new one is added.
         */
        var TAG_ERROR = "tag_error"

        /**
         * Use this factory method to create a new instance of this fragment using the provided
         * parameters.

         * @return A new instance of fragment MonitoringCheckDetailsFragment.
         */

        @JvmStatic
        fun newInstance(param1: com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringCheck, mEntityDataSet: MonitoringOverviewValue?): MonitoringCheckDetailsFragment {
            // Both values are serialized into the arguments under the keys onCreate reads; the
            // entity value may be null.
            val fragment = MonitoringCheckDetailsFragment()

            val args = Bundle()
            args.putSerializable("ENTITY_MONITORING_CHECK", param1)
            args.putSerializable("ENTITY_ALARM_DATA_SET", mEntityDataSet)
            fragment.setArguments(args)

            return fragment
        }
    }

}
