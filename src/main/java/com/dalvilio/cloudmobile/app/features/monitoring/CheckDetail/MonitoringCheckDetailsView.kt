/*
 * Defines the calls the check-details presenter makes on its screen. Check blocks are located by
 * an int key, which the presenter builds from the hashCode of the check's string id, together with
 * a string metric check id. Error alerts take either literal text or a resource id.
 */
package com.dalvilio.cloudmobile.app.features.monitoring.CheckDetail

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView
import com.dalvilio.cloudmobile.monitoring.data.MonitoringRequestJSON
import com.dalvilio.cloudmobile.monitoring.data.MonitoringResponseJSON

interface MonitoringCheckDetailsView : BaseMvpView {
    fun updateCheckBlockIfFound(checkId: Int, metrics: Array<MonitoringResponseJSON.MultiplePlotResponseJSON.MetricJSON>, checkRsId: String)

    fun setEmptyMessageToCheckBoxIfFound(checkId: Int, requestCheckId: String)

    fun getMultiPlots(requestJson: MonitoringRequestJSON.MultiplePlotRequestJSON)

    /**
     * checkId may be null, for example when the presenter's check or its string id is null.
     */
    fun setNoGraphData(checkId: Int?)

    fun showErrorAlert(titleId: Int, message: String)

    fun showErrorAlert(titleId: Int, messageId: Int)

    fun updateCheckBoxErrorMessage(errorMessage: String, checkId: Int?)

    fun setReponseMap(responseMap: HashMap<String, MonitoringResponseJSON.MultiplePlotResponseJSON>)
}
