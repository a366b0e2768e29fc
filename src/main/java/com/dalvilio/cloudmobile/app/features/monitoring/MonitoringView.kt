/*
 * Callbacks the monitoring presenter uses to drive its screen: the success or failure of loading
 * entities, navigation to one entity's details with its checks, and a toast when a tapped entity
 * has none.
 */
package com.dalvilio.cloudmobile.app.features.monitoring

import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringCheck
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverview
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewValue
import com.dalvilio.cloudmobile.app.features.base.BaseMvpView

import java.util.ArrayList

interface MonitoringView : BaseMvpView {
    fun onGetEntitiesFailure()
    fun onGetEntitiesSuccess(response: MonitoringOverview)
    fun startEntityDetailsFragment(monitoringOverviewValue: MonitoringOverviewValue, checksForEntity: ArrayList<MonitoringCheck>)
    fun toastNoMonitorError()
}
