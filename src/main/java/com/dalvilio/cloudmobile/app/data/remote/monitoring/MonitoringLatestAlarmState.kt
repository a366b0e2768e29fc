/*
 * Records an alarm's latest state; the parser matches state against AlarmState names and finds
 * entries by check_id or alarm_id.
 */
package com.dalvilio.cloudmobile.app.data.remote.monitoring

import java.io.Serializable

class MonitoringLatestAlarmState : Serializable {

    var entity_id: String? = null
    var check_id: String? = null
    var alarm_id: String? = null

    var previous_state: String? = null
    var state: String? = null
    var status: String? = null
    var timestamp: Long = 0
    var analyzed_by_monitoring_zone_id: String? = null
}
