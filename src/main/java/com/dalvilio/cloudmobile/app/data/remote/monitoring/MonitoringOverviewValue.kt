/*
 * Groups one entity with its checks, alarms and latest alarm states; several parser queries throw
 * when a list is null.
 */
package com.dalvilio.cloudmobile.app.data.remote.monitoring

import java.io.Serializable

class MonitoringOverviewValue : Serializable {
    var entity: MonitoringEntity? = null
    var checks: ArrayList<MonitoringCheck>? = null
    var alarms: ArrayList<MonitoringAlarm>? = null
    var latest_alarm_states: ArrayList<MonitoringLatestAlarmState>? = null
}
