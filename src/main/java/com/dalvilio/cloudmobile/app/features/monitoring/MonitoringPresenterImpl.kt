/*
 * Asks the data manager for the monitoring overview and relays the outcome to the view. It also
 * turns a tapped entity into navigation to its details. Every view call goes through a nullable
 * reference, so results are dropped silently once the view is null.
 */
package com.dalvilio.cloudmobile.app.features.monitoring

import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.app.data.datamanager.MonitorDataManager
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverview
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewParser
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewValue
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl

class MonitoringPresenterImpl(
    private var mMonitoringView: MonitoringView?,
    private val mMonitorDataManager: MonitorDataManager
) : BasePresenterImpl(mMonitoringView), MonitoringPresenter {

    override fun getEntities() {
        mMonitorDataManager.getEntities(object : MonitoringRepository.GetEntitiesCallbacks {
            override fun onSuccess(response: MonitoringOverview) {
                mMonitoringView?.onGetEntitiesSuccess(response)
            }

            // The Volley error is discarded; the view only learns that loading failed.
            override fun onFailure(error: VolleyError) {
                mMonitoringView?.onGetEntitiesFailure()
            }
        })
    }

    override fun onItemClick(dataSet: List<MonitoringOverviewValue>, position: Int, monitoringParser: MonitoringOverviewParser) {
        // An empty list or an entity with no checks both fall through to the error toast; an empty
        // list skips the parser lookup entirely.
        if (!dataSet.isEmpty()) {
            val checksForEntity = monitoringParser.getChecksListForEntity(dataSet[position])

            if (checksForEntity.size > 0) {
                mMonitoringView?.startEntityDetailsFragment(dataSet[position], checksForEntity)
                return
            }
        }

        mMonitoringView?.toastNoMonitorError()
    }

}
