/*
 * Contract for the monitoring list presenter: fetching the entity overview and turning a tapped
 * entity into its checks or an error.
 */
package com.dalvilio.cloudmobile.app.features.monitoring

import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewParser
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewValue
import com.dalvilio.cloudmobile.app.features.base.BasePresenter

interface MonitoringPresenter : BasePresenter {
    fun getEntities()

    fun onItemClick(dataSet: List<MonitoringOverviewValue>, position: Int, monitoringParser: MonitoringOverviewParser)
}
