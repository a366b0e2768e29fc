/*
 * Implements the monitoring data contract by forwarding entity, alarm, multi-plot and metrics
 * requests, with unchanged arguments, to a MonitoringRepository given at construction. Each method
 * returns Unit, so results come back only through the supplied callback. The stored context is not
 * used here.
 */
package com.dalvilio.cloudmobile.app.data.datamanager

import android.content.Context

import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewValue
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepository
import com.dalvilio.cloudmobile.monitoring.data.MonitoringRequestJSON

class MonitorDataManagerImpl(): MonitorDataManager  {

    lateinit var mContext: Context
    lateinit var mMonitorRepository: MonitoringRepository

    /**
     * Use this constructor. The empty primary constructor leaves both lateinit fields unset, and
     * any call then throws UninitializedPropertyAccessException.
     */
    constructor(context: Context, monitorRepository: MonitoringRepository) : this() {
        mContext = context
        mMonitorRepository = monitorRepository
    }

    override fun getEntities(callBack: MonitoringRepository.GetEntitiesCallbacks) {
        mMonitorRepository.getEntities(callBack)
    }

    override fun getAlarms(mUrl: String, callBack: MonitoringRepository.GetAlarmCallback) {
        mMonitorRepository.getAlarms(mUrl, callBack)
    }

    override fun getMultiPlotPoints(
        urlString: String,
        requestJson: MonitoringRequestJSON.MultiplePlotRequestJSON,
        callBack: MonitoringRepository.GetMultiPointCallback
    ) {
        mMonitorRepository.getMultiPlotPoints(urlString, requestJson, callBack)
    }

    /**
     * The alarm data set may be null, and it is forwarded without a check.
     */
    override fun getMetricsData(
        checkId: Int,
        checkRsId: String,
        checkType: String,
        mEntityAlarmDataSet: MonitoringOverviewValue?,
        callBack: MonitoringRepository.CheckMetricsCallbacks
    ) {
        mMonitorRepository.getMetricsData(checkId, checkRsId, checkType, mEntityAlarmDataSet, callBack)
    }
}
