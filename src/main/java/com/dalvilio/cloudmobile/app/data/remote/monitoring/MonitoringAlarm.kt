package com.dalvilio.cloudmobile.app.data.remote.monitoring

import java.io.Serializable

/**
 * Defines the JSON data Class for an Monitoring Alarm Object for  in native code which will be used to populate fields between UI and Network Payload
 */

class MonitoringAlarm : Serializable {
    var id: String? = null
    var disabled: Boolean = false
    var label: String? = null

    /**
     * check_id links this alarm to a MonitoringCheck id; getAlarmsForCheck matches on it.
     */
    var notification_plan_id: String? = null
    var entity_id: String? = null
    var check_id: String? = null

    var metadata: AlarmMetadata? = null
}
