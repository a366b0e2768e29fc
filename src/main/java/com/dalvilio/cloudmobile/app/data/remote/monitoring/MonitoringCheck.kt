/*
 * Describes one monitoring check and the zones that poll it; MonitoringOverviewParser overwrites
 * latest_alarm_status while grouping checks by alarm state.
 */
package com.dalvilio.cloudmobile.app.data.remote.monitoring

import com.dalvilio.cloudmobile.app.model.monitoring.MonitoringConstantsV2.AlarmState
import java.io.Serializable

class MonitoringCheck : Serializable {
    var id: String? = null
    var type: String? = null
    var disabled: Boolean = false
    var label: String? = null
    var target_alias: String? = null
    var target_hostname: String? = null
    var monitoring_zones_poll: Array<String>? = null

    var latest_alarm_status: AlarmState? = null
}
