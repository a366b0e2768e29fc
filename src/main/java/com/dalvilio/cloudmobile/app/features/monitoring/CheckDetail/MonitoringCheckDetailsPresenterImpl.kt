/*
 * Turns the alarms of a monitoring overview into database-style alarm records, works out the
 * entity type from a dotted URL, and carries a check's graph data from metric lookup to the
 * finished plot. onCheckMetricsResult builds the MultiplePlotRequestJSON that getMultiPlotPoints
 * takes, and getMultiPlotPoints sends it to the data manager for a 24-hour window.
 * processSuccessResponse and processFailureResponse then pass the plot points, or the error, on to
 * the view. Each view call uses a safe call, so nothing is shown once the view reference is null.
 * In the view, check blocks are keyed by the hashCode of the check's string id.
 */
package com.dalvilio.cloudmobile.app.features.monitoring.CheckDetail

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.datamanager.MonitorDataManager
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringCheck
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverview
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewParser
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewValue
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.monitoring.MonitoringConstants
import com.dalvilio.cloudmobile.monitoring.data.MonitoringAlarm
import com.dalvilio.cloudmobile.monitoring.data.MonitoringRequestJSON
import com.dalvilio.cloudmobile.monitoring.data.MonitoringResponseJSON
import com.dalvilio.cloudmobile.utils.Logger

class MonitoringCheckDetailsPresenterImpl(var mMonitoringCheckView: MonitoringCheckDetailsView?, val mMonitorDataManager: MonitorDataManager) : BasePresenterImpl(mMonitoringCheckView), MonitoringCheckDetailsPresenter {

    /**
     * A null overview gives an empty list, and a null check asks the parser for alarms of a null
     * id. Every record gets the check's label, even when the alarm's check_id differs.
     */
    override fun getAlarmsForCheck(mCheck: MonitoringCheck?, monitoringOverviewParser: MonitoringOverview?): ArrayList<MonitoringAlarm> {
        val dbAlarms = ArrayList<MonitoringAlarm>()
        val nativeAlarms = ArrayList<com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringAlarm>()

        if (null != monitoringOverviewParser) {
            nativeAlarms.addAll(MonitoringOverviewParser(monitoringOverviewParser).getAlarmsForCheck(mCheck?.id))
        }

        for (nativeAlarm in nativeAlarms) {
            val dbAlarm = com.dalvilio.cloudmobile.monitoring.data.MonitoringAlarm(null)

            // The int id is the hashCode of the string id, the same key form the view uses for
            // check blocks. A null id leaves the field as the constructor set it.
            if (null != nativeAlarm.check_id) {
                dbAlarm.checkId = nativeAlarm.check_id.hashCode()
            }
            dbAlarm.checkRsId = nativeAlarm.check_id
            dbAlarm.checkName = mCheck?.label
            if (null != nativeAlarm.id) {
                dbAlarm.alarmId = nativeAlarm.id.hashCode()
            }
            dbAlarm.alarmRsId = nativeAlarm.id
            dbAlarm.alarmName = nativeAlarm.label
            dbAlarm.alarmStateCode = getLatestAlarmStateForAlarm(nativeAlarm, monitoringOverviewParser)
            // The record stores the flag as an int: true becomes 1 and false becomes 0.
            if (nativeAlarm.disabled) {
                dbAlarm.disabled = 1
            } else {
                dbAlarm.disabled = 0
            }
            dbAlarms.add(dbAlarm)
        }
        return dbAlarms
    }

    /**
     * Needs at least two dots. It reads the segment between the first and second dot, and if that
     * is neither keyword, the segment between the second and third dot. For "x.y.servers.z" the
     * first segment is "y", then the dots at 3 and 11 give "servers", so the result is SERVER. A
     * null URL gives OTHER.
     */
    override fun getEntityType(url: String?): MonitoringConstants.EntityType {
        var entityType = MonitoringConstants.EntityType.OTHER

        if (url != null) {
            if (url.length >= 3 && url.contains('.') &&
                    (url.lastIndexOf('.') != url.indexOf('.'))) {

                val entityId = url.substring(url.indexOf('.') + 1, url.indexOf('.', url.indexOf('.') + 1))

                if (entityId.equals("databases", ignoreCase = true)) {
                    entityType = MonitoringConstants.EntityType.DATABASE
                } else if (entityId.equals("servers", ignoreCase = true)) {
                    entityType = MonitoringConstants.EntityType.SERVER
                } else {
                    val firstDot = url.indexOf('.')
                    val secondDot = url.indexOf('.', firstDot + 1)
                    val thirdDot = url.indexOf('.', secondDot + 1)
                    // A URL with no third dot, such as "a.b.c", falls back to OTHER here.
                    if (thirdDot < 0 || secondDot < 0 || thirdDot >= url.length) {
                        entityType = MonitoringConstants.EntityType.OTHER
                    } else {
                        val idStr = url.substring(secondDot + 1, thirdDot)
                        if (idStr.equals("servers", ignoreCase = true)) {
                            entityType = MonitoringConstants.EntityType.SERVER
                        }
                    }
                }
            }
        }

        return entityType
    }

    /**
     * The state text must match exactly, including case: "WARNING" gives 4, "OK" gives 2 and
     * "CRITICAL" gives 5. Any other text, a null state or a null overview gives 0.
     */
    fun getLatestAlarmStateForAlarm(nativeAlarm: com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringAlarm,
                                    monitoringOverviewParser: MonitoringOverview?): Int {
        var alarmStateCode = 0

        if (null != monitoringOverviewParser) {
            val current_state = MonitoringOverviewParser(monitoringOverviewParser).getLatestAlarmStateForAlarm(nativeAlarm)
            if (null != current_state) {
                when (current_state) {
                    "WARNING" -> alarmStateCode = 4
                    "OK" -> alarmStateCode = 2
                    "CRITICAL" -> alarmStateCode = 5
                }
            }
        }

        return alarmStateCode
    }

    override fun getMetricsData(checkId: Int, checkRsId: String, checkType: String, mEntityAlarmDataSet: MonitoringOverviewValue?, callBack: MonitoringRepository.CheckMetricsCallbacks) {
        mMonitorDataManager.getMetricsData(checkId, checkRsId, checkType, mEntityAlarmDataSet, callBack)
    }

    /**
     * With mLastPlotTime = 100,000,000 the query reads from=13,600,000, because 24 * 3600000 =
     * 86,400,000 still fits in an Int before it is subtracted from the Long.
     */
    override fun getMultiPlotPoints(mUriString: String, mLastPlotTime: Long, mNumOfPoints: Int, requestJson: MonitoringRequestJSON.MultiplePlotRequestJSON, callBack: MonitoringRepository.GetMultiPointCallback) {
        // requests the last 24 hours up to mLastPlotTime
        val webCallUrl = mUriString + "/__experiments/multiplot?from=" + (mLastPlotTime - (24 * 3600000)) +
                "&to=" + mLastPlotTime +
                "&points=" + mNumOfPoints
        mMonitorDataManager.getMultiPlotPoints(webCallUrl, requestJson, callBack)
    }

    /**
     * A null flag counts as not met, so an error text is shown only when results are non-empty,
     * the check id is present and the text is non-null. Otherwise the block is marked as having no
     * graph data.
     */
    override fun onCheckMetricsFailure(resultsIsEmpty: Boolean?, mMetricCheckIdIsPresent: Boolean?, errorString: String?, mCheck: com.dalvilio.cloudmobile.monitoring.data.MonitoringCheck?) {
        if (resultsIsEmpty == false && mMetricCheckIdIsPresent == true && errorString != null) {
            //show error message
            mMonitoringCheckView?.updateCheckBoxErrorMessage(errorString, mCheck?.checkRsId?.hashCode())
        } else {
            mMonitoringCheckView?.setNoGraphData(mCheck?.checkRsId?.hashCode())
        }
    }

    /**
     * Returns a request body only when all three flags are true, the check is non-null and the
     * metric list is non-empty. Each other path tells the view there is no graph data and returns
     * null. The outer failure path uses the check's hashed id, while the inner ones use
     * mMetricCheckId.
     */
    override fun onCheckMetricsResult(resultsIsEmpty: Boolean?, mMetricCheckIdIsPresent: Boolean?, mMetricTablIsPresent: Boolean?, mMetricCheckId: Int?, mMetricArraList: ArrayList<MonitoringRequestJSON.MultiplePlotRequestJSON.MetricRequestJSON>?, mCheck: com.dalvilio.cloudmobile.monitoring.data.MonitoringCheck?): MonitoringRequestJSON.MultiplePlotRequestJSON? {
        if (resultsIsEmpty == false && mMetricCheckIdIsPresent == true && mMetricTablIsPresent == true) {
            if (null != mCheck) {
                //ensure multiplot request JSON object is not null
                if (null == mCheck!!.requestJson) {
                    mCheck!!.requestJson = MonitoringRequestJSON.MultiplePlotRequestJSON()
                    mCheck!!.requestJson.metrics = ArrayList<MonitoringRequestJSON.MultiplePlotRequestJSON.MetricRequestJSON>()
                }
                // This stores the new metric list on the check itself, so the check keeps it after
                // this call returns.
                mCheck!!.requestJson.metrics = mMetricArraList
                val requestBody = MonitoringRequestJSON.MultiplePlotRequestJSON(mCheck!!.requestJson)

                if (requestBody.metrics.size > 0) {
                    return requestBody
                } else {
                    mMonitoringCheckView?.setNoGraphData(mMetricCheckId)
                }
            } else {
                mMonitoringCheckView?.setNoGraphData(mMetricCheckId)
            }
        } else {
            mMonitoringCheckView?.setNoGraphData(mCheck?.checkRsId?.hashCode())
        }
        return null
    }

    /**
     * For each metric in the failed request, the check's block is given an empty message and the
     * check's requested flag is reset to 0. Then exactly one alert is shown. An explicit message
     * wins, then network, server and timeout errors, then a generic error.
     */
    override fun processFailureResponse(requestJSON: MonitoringRequestJSON.MultiplePlotRequestJSON, mCheck: com.dalvilio.cloudmobile.monitoring.data.MonitoringCheck?, errorMessage: String?, isNetworkError: Boolean?, isServerError: Boolean?, isTimeoutError: Boolean?, checkBlocksAreNull: Boolean, tag: String) {

        if (null != mCheck && !checkBlocksAreNull) {
            for (monitoringreqJSON in requestJSON.metrics) {
                val multiPlotPointListKey = monitoringreqJSON.check_id
                val position = mCheck.checkRsId.hashCode()
                mMonitoringCheckView?.setEmptyMessageToCheckBoxIfFound(position, multiPlotPointListKey)
                mCheck.requested = 0
            }
        }

        if (null != errorMessage) {
            mMonitoringCheckView?.showErrorAlert(R.string.error, errorMessage)
        } else if (isNetworkError == true) {
            mMonitoringCheckView?.showErrorAlert(R.string.error, R.string.network_error)
        } else if (isServerError == true) {
            mMonitoringCheckView?.showErrorAlert(R.string.error, R.string.server_error)
        } else if (isTimeoutError == true) {
            mMonitoringCheckView?.showErrorAlert(R.string.error, R.string.timeout_error)
        } else {
            mMonitoringCheckView?.showErrorAlert(R.string.error, R.string.error_occurred)
        }
    }

    /**
     * A null response or an empty metric list returns without touching the view.
     */
    override fun processSuccessResponse(response: MonitoringResponseJSON.MultiplePlotResponseJSON?, mResponseMap: HashMap<String, MonitoringResponseJSON.MultiplePlotResponseJSON>?, mCheck: com.dalvilio.cloudmobile.monitoring.data.MonitoringCheck?, tag: String) {
        if (null == response) {
            return
        }

        val metricJSONs = response.metrics
        if (null == metricJSONs || metricJSONs.size == 0) {
            return
        }

        // Only the first metric's check_id is used as the map key, so all metrics in this response
        // are stored under that one key.
        val key = metricJSONs[0].check_id
        // Without an existing map a new one is made. It reaches the view through setReponseMap, so
        // the caller's reference stays null.
        val responseMap = mResponseMap ?: HashMap()
        responseMap.put(key, response)
        mMonitoringCheckView?.setReponseMap(responseMap)

        val position = mCheck?.checkRsId?.hashCode()
        if (null != position) {
            mMonitoringCheckView?.updateCheckBlockIfFound(position, metricJSONs, key)
        } else {
            // When the check or its string id is null, no block is updated and only the key is
            // logged.
            Logger.LOGI(tag, "check id null: $key")
        }
    }
}
