/*
 * Holds count and next_href metadata returned with a monitoring overview.
 */
package com.dalvilio.cloudmobile.app.data.remote.monitoring

import java.io.Serializable

class MonitoringOverviewMetadata : Serializable {
    var count: Int = 0
    var next_href: String? = null
}
