/*
 * Declares a monitoring data contract that adds no methods beyond those of MonitoringRepository.
 */
package com.dalvilio.cloudmobile.app.data.datamanager

import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepository

interface MonitorDataManager : MonitoringRepository {

}
