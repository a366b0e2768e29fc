/*
 * Declares the monitoring data calls; each one reports its result later through a callback passed
 * with the call, not as a return value. Entity overviews, alarm changelogs and multi-plot points
 * arrive as parsed responses, and failures as Volley errors. Check metrics are the exception: both
 * success and failure come back as Bundles.
 */
package com.dalvilio.cloudmobile.app.data.remote.monitoring

import android.os.Bundle
import android.util.Pair

import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.monitoring.data.ChangelogsResponseJSON
import com.dalvilio.cloudmobile.monitoring.data.MonitoringRequestJSON
import com.dalvilio.cloudmobile.monitoring.data.MonitoringResponseJSON

interface MonitoringRepository {
    fun getMultiPlotPoints(urlString: String, requestJson: MonitoringRequestJSON.MultiplePlotRequestJSON, callBack: GetMultiPointCallback)

    interface GetEntitiesCallbacks {
        fun onSuccess(response: MonitoringOverview)
        fun onFailure(error: VolleyError)
    }

    fun getEntities(callBack: GetEntitiesCallbacks)

    fun getAlarms(mUrl: String, callBack: GetAlarmCallback)

    fun getMetricsData(
        checkId: Int,
        checkRsId: String,
        checkType: String,
        mEntityAlarmDataSet: MonitoringOverviewValue?,
        callBack: CheckMetricsCallbacks
    )

    interface GetAlarmCallback {
        fun getAlarmSuccess(response: Pair<ChangelogsResponseJSON, Long>)
        fun getAlarmFailure(error: VolleyError?)
    }

    interface CheckMetricsCallbacks {
        fun onCheckMetricsResult(results: Bundle?)
        fun onCheckMetricsFailure(failure: Bundle?)
    }

    /*
     Returns MultiplePlotResponseJSON
     paired with a Long value
     */
    interface GetMultiPointCallback {
        /**
         * Both the Pair and its Long part are declared nullable, so implementations must handle a
         * null response as well as a null error in the failure method.
         */
        fun getMultiPointSuccess(response: Pair<MonitoringResponseJSON.MultiplePlotResponseJSON, Long?>?)
        fun getMultiPointFailure(error: VolleyError?)
    }
}
