/*
 * Declares the presenter contract that fetches an alarm's data from a URL through a repository
 * callback.
 */
package com.dalvilio.cloudmobile.app.features.monitoring.Alarm

import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenter

interface AlarmDetailPresenter : BasePresenter {
    fun getAlarms(mUrl: String?, callBack: MonitoringRepository.GetAlarmCallback)
}
