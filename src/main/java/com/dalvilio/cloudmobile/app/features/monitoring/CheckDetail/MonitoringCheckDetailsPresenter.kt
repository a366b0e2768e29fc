/*
 * Declares the contract between MonitoringCheckDetailsFragment and its presenter: looking up a
 * check's alarms and entity type, starting metrics and multi-plot requests, and turning their
 * results and errors into view updates. The fragment calls getMetricsData and passes parts of the
 * result bundle to onCheckMetricsResult. A non-null request from it leads to getMultiPlotPoints,
 * whose success or failure returns through processSuccessResponse or processFailureResponse.
 */
package com.dalvilio.cloudmobile.app.features.monitoring.CheckDetail

import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringCheck
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverview
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewValue
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.monitoring.MonitoringConstants
import com.dalvilio.cloudmobile.monitoring.data.MonitoringAlarm
import com.dalvilio.cloudmobile.monitoring.data.MonitoringRequestJSON
import com.dalvilio.cloudmobile.monitoring.data.MonitoringResponseJSON

import java.util.HashMap

interface MonitoringCheckDetailsPresenter : BasePresenter {

    /**
     * Returns a non-null list, which the fragment passes to its CheckBlock and adds to its check's
     * alarms.
     */
    fun getAlarmsForCheck(mCheck: MonitoringCheck?, monitoringOverviewParser: MonitoringOverview?): ArrayList<MonitoringAlarm>

    /**
     * Receives the entity's URI, which may be null; the result configures the CheckBlock.
     */
    fun getEntityType(url: String?): MonitoringConstants.EntityType

    /**
     * The fragment decrements its idling count in either callback, so each call should end in
     * exactly one of them.
     */
    fun getMultiPlotPoints(mUriString: String, mLastPlotTime: Long, mNumOfPoints: Int, requestJson: MonitoringRequestJSON.MultiplePlotRequestJSON, callBack: MonitoringRepository.GetMultiPointCallback)

    /**
     * checkId is the hash of checkRsId, the same value the fragment uses as its CheckBlock's tag.
     */
    fun getMetricsData(checkId: Int, checkRsId: String, checkType: String, mEntityAlarmDataSet: MonitoringOverviewValue?, callBack: MonitoringRepository.CheckMetricsCallbacks)

    /**
     * These take com.dalvilio.cloudmobile.monitoring.data.MonitoringCheck, a different class from
     * the imported MonitoringCheck that getAlarmsForCheck uses.
     */
    fun processSuccessResponse(response: MonitoringResponseJSON.MultiplePlotResponseJSON?, mResponseMap: HashMap<String, MonitoringResponseJSON.MultiplePlotResponseJSON>?, mCheck: com.dalvilio.cloudmobile.monitoring.data.MonitoringCheck?, tag: String)

    /**
     * The three nullable flags say which kind of parent error caused the failure;
     * checkBlocksAreNull and tag come from the fragment.
     */
    fun processFailureResponse(requestJSON: MonitoringRequestJSON.MultiplePlotRequestJSON, mCheck: com.dalvilio.cloudmobile.monitoring.data.MonitoringCheck?, errorMessage: String?, isNetworkError: Boolean?, isServerError: Boolean?, isTimeoutError: Boolean?,
                               checkBlocksAreNull: Boolean, tag: String)

    /**
     * Receives the metrics bundle already split into presence flags and values; the fragment
     * starts a multi-plot request only when this returns non-null.
     */
    fun onCheckMetricsResult(resultsIsEmpty: Boolean?, mMetricCheckIdIsPresent: Boolean?, mMetricTablIsPresent: Boolean?, mMetricCheckId: Int?, mMetricArraList:
    ArrayList<MonitoringRequestJSON.MultiplePlotRequestJSON.MetricRequestJSON>?, mCheck: com.dalvilio.cloudmobile.monitoring.data.MonitoringCheck?): MonitoringRequestJSON.MultiplePlotRequestJSON?

    fun onCheckMetricsFailure(resultsIsEmpty: Boolean?, mMetricCheckIdIsPresent: Boolean?, errorString: String?, mCheck: com.dalvilio.cloudmobile.monitoring.data.MonitoringCheck?)
}
