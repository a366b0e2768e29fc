package com.dalvilio.cloudmobile.app.model.monitoring

/**
 * Monitoring constants of the overview screens.
 */
class MonitoringConstantsV2 {

    /**
     * The alarm states of the monitoring overview. The names are the states the API sends
     * (NOSTATE marks an entity or check with none), and the order is the one the lists use:
     * critical first, then warning, ok, and no state.
     */
    enum class AlarmState {
        CRITICAL,
        WARNING,
        OK,
        NOSTATE
    }
}
