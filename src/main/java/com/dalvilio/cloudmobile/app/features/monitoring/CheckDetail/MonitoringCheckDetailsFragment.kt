package com.dalvilio.cloudmobile.app.features.monitoring.CheckDetail

/**
 * The stored key strings differ from the constant names, so match on the value.
 */
const val MONITORING_CHECK =
    "ENTITY_MONITORING_CHECK"
const val ENTITY_ALARM_DATA_SET =
    "ENTITY_ALARM_DATA_SET"
