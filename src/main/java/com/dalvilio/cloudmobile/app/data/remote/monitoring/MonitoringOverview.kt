package com.dalvilio.cloudmobile.app.data.remote.monitoring

import java.io.Serializable

/**
 * Custom Model Class used to store Monitoring Data from Server.
 * This is a Monitoring specific POJO that is used for manipulation inside the native codepath
 *
 */
class MonitoringOverview : Serializable {
    /**
     * Must be non-null before constructing MonitoringOverviewParser, whose init iterates it.
     */
    var values: ArrayList<MonitoringOverviewValue>? = null
    var metadata: MonitoringOverviewMetadata? = null
}
