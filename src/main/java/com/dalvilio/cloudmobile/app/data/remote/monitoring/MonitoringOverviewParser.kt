/*
 * Wraps a monitoring overview response and answers queries that group its entity records and their
 * checks by alarm state. The constructor copies the response's entries into mAllEntitiesAndAlarms,
 * and every query reads that list. Queries also write: getAlarmEntitySetForState adds or clears
 * NOSTATE entries in latest_alarm_states, and the check helpers overwrite latest_alarm_status, so
 * results depend on earlier calls.
 */
package com.dalvilio.cloudmobile.app.data.remote.monitoring

import com.dalvilio.cloudmobile.app.model.monitoring.MonitoringConstantsV2.AlarmState

/**
 * Class to handle parsing Monitoring Data from Server and update / keep track of changes of _its_ own Data Structure.
 *
 */
class MonitoringOverviewParser(monitoringOverview: MonitoringOverview) {
    /**
     * Holds the response's own record objects, so changes made by queries show through the
     * response too.
     */
    var mAllEntitiesAndAlarms: MutableList<MonitoringOverviewValue> = ArrayList()

    init {
        this.parse(monitoringOverview)
    }

    /**
     * Only the first entry is checked; if it is NOSTATE the whole list is cleared, which removes
     * the placeholder getAlarmEntitySetForState adds, so repeated queries don't stack them.
     */
    private fun cleanDataSet(entityAndAlarm: MonitoringOverviewValue?) {
        if (entityAndAlarm != null && entityAndAlarm.latest_alarm_states != null && entityAndAlarm.latest_alarm_states!!.size == 0) {
            return
        }

        val state = entityAndAlarm?.latest_alarm_states?.get(0)?.state

        if (state == AlarmState.NOSTATE.name) {
            entityAndAlarm?.latest_alarm_states?.clear()
        }
    }

    /**
     * alarmId is compared with check ids: a real state yields the matching check, NOSTATE yields
     * every other check, and each returned check is stamped with state.
     */
    private fun getChecks(alarmId: String?, entityAndAlarm: MonitoringOverviewValue?, state: AlarmState): ArrayList<MonitoringCheck> {
        val checks = ArrayList<MonitoringCheck>()
        for (check in entityAndAlarm?.checks!!) {
            if (state != AlarmState.NOSTATE) {
                if (check.id == alarmId) {
                    check.latest_alarm_status = state
                    checks.add(check)
                }
            } else {
                if (check.id != alarmId) {
                    check.latest_alarm_status = state
                    checks.add(check)
                }

            }
        }
        return checks
    }

    /**
     * NOSTATE with an empty state list returns every check. Otherwise each state entry is walked;
     * for NOSTATE the results for every entry are joined, so a check can repeat. A null state list
     * throws.
     */
    private fun getChecksForEntityForState(entityAlarmSet: MonitoringOverviewValue, state: AlarmState): ArrayList<MonitoringCheck> {

        val checks = ArrayList<MonitoringCheck>()

        if (state == AlarmState.NOSTATE) {
            if (entityAlarmSet.latest_alarm_states != null && entityAlarmSet.latest_alarm_states!!.size == 0) {
                val entityChecks = entityAlarmSet.checks
                if (entityChecks != null) {
                    checks.addAll(entityChecks)
                }
                return checks
            }
        }

        for (alarmState in entityAlarmSet.latest_alarm_states!!) {

            if (state == AlarmState.NOSTATE) {
                checks.addAll(getChecks(alarmState.check_id, entityAlarmSet, AlarmState.NOSTATE))
            } else {
                if (alarmState.state == state.name) {
                    checks.addAll(getChecks(alarmState.check_id, entityAlarmSet, state))
                }
            }
        }
        return checks
    }

    /**
     * Keeps the checks absent from subSet and marks them NOSTATE; contains compares references
     * because MonitoringCheck doesn't override equals.
     */
    private fun getNoStatusChecksForEntity(subSet: List<MonitoringCheck>, set: List<MonitoringCheck>?): Collection<MonitoringCheck> {

        val refinedSet = ArrayList<MonitoringCheck>()

        for (check in set!!) {
            if (!subSet.contains(check)) {
                check.latest_alarm_status = AlarmState.NOSTATE
                refinedSet.add(check)
            }
        }
        return refinedSet
    }

    /**
     * Skips checks already present, so a check keeps the most severe state it was first added
     * under.
     */
    private fun addChecksForState(checks: ArrayList<MonitoringCheck>, found: List<MonitoringCheck>, state: AlarmState) {
        for (check in found) {
            if (!checks.contains(check)) {
                check.latest_alarm_status = state
                checks.add(check)
            }
        }
    }

    private fun parse(monitoringOverview: MonitoringOverview) {
        for (value in monitoringOverview.values!!) {
            mAllEntitiesAndAlarms.add(value)
        }
    }

    /**
     * CRITICAL or WARNING returns entities with a matching entry. Any other state appends entities
     * left empty after cleaning, giving them a NOSTATE placeholder, and puts entities with an
     * entry outside CRITICAL and WARNING at the front. Example: E1 [OK], E2 [CRITICAL], E3 []
     * gives [E1, E3] for OK and [E2] for CRITICAL.
     */
    fun getAlarmEntitySetForState(state: AlarmState): ArrayList<MonitoringOverviewValue> {

        val entities = ArrayList<MonitoringOverviewValue>()

        for (alarmEntitySet in mAllEntitiesAndAlarms) {
            cleanDataSet(alarmEntitySet)
            if (alarmEntitySet?.latest_alarm_states != null && alarmEntitySet?.latest_alarm_states!!.size == 0) {
                if (state != AlarmState.CRITICAL && state != AlarmState.WARNING) {
                    val alarmState = MonitoringLatestAlarmState()
                    alarmState.state = AlarmState.NOSTATE.name
                    alarmEntitySet.latest_alarm_states!!.add(alarmState)
                    if (!entities.contains(alarmEntitySet)) {
                        entities.add(alarmEntitySet)
                    }
                    continue
                }
            }

            for (alarmState in alarmEntitySet?.latest_alarm_states!!) {

                if (state == AlarmState.CRITICAL || state == AlarmState.WARNING) {
                    if (alarmState.state == state.name && !entities.contains(alarmEntitySet)) {
                        entities.add(alarmEntitySet)
                    }
                    continue
                }

                if ((alarmState.state != AlarmState.CRITICAL.name && alarmState.state != AlarmState.WARNING.name)) {
                    if (!entities.contains(alarmEntitySet)) {
                        entities.add(0, alarmEntitySet)
                    }
                }
            }
        }
        return entities
    }

    /**
     * Scans every entity's alarms; a null alarms list throws.
     */
    fun getAlarmsForCheck(id: String?): ArrayList<MonitoringAlarm> {

        val alarms = ArrayList<MonitoringAlarm>()

        for (entityAlarmSet in mAllEntitiesAndAlarms) {
            for (alarm in entityAlarmSet.alarms!!) {
                if (alarm.check_id == id) {
                    alarms.add(alarm)
                }
            }
        }
        return alarms
    }

    /**
     * Orders critical, then warning, then OK checks, then the rest as NOSTATE: checks A, B, C with
     * A CRITICAL and B OK give A, B, C in those three states.
     */
    fun getChecksListForEntity(entityAlarmSet: MonitoringOverviewValue): ArrayList<MonitoringCheck> {
        val checks = ArrayList<MonitoringCheck>()

        val criticalChecks = getChecksForEntityForState(entityAlarmSet, AlarmState.CRITICAL)
        val warningChecks = getChecksForEntityForState(entityAlarmSet, AlarmState.WARNING)
        val okChecks = getChecksForEntityForState(entityAlarmSet, AlarmState.OK)
        addChecksForState(checks, criticalChecks, AlarmState.CRITICAL)
        addChecksForState(checks, warningChecks, AlarmState.WARNING)
        addChecksForState(checks, okChecks, AlarmState.OK)
        checks.addAll(getNoStatusChecksForEntity(checks, entityAlarmSet.checks))

        return checks
    }

    /**
     * Keeps each entity only in its most severe list; any state besides CRITICAL and WARNING,
     * NOSTATE included, gets the OK-based list. All three passes always run, so placeholders
     * appear even for a CRITICAL query.
     */
    fun getEntities(state: AlarmState): ArrayList<MonitoringOverviewValue> {
        val criticalEntities = getAlarmEntitySetForState(AlarmState.CRITICAL)
        val warningEntities = getAlarmEntitySetForState(AlarmState.WARNING)
        val okEntities = getAlarmEntitySetForState(AlarmState.OK)

        when {
            state === AlarmState.CRITICAL -> return criticalEntities
            state === AlarmState.WARNING -> {
                val iterator = warningEntities.iterator()
                while (iterator.hasNext()) {
                    val entity = iterator.next()
                    if (criticalEntities.contains(entity)) {
                        iterator.remove()
                    }
                }
                return warningEntities
            }
            else -> {
                val iterator = okEntities.iterator()
                while (iterator.hasNext()) {
                    val entity = iterator.next()
                    if (criticalEntities.contains(entity) || warningEntities.contains(entity)) {
                        iterator.remove()
                    }
                }
                return okEntities
            }
        }
    }

    /**
     * Matches a suffix of the uri; the last match wins, and no match returns a fresh record with
     * null fields.
     */
    fun getEntityCheckSetById(entityId: String): MonitoringOverviewValue {

        var entityAlarmChecksSetById: MonitoringOverviewValue = MonitoringOverviewValue()

        for (entityAlarmSet in mAllEntitiesAndAlarms) {

            if (entityAlarmSet.entity?.uri?.endsWith(entityId) == true) {
                entityAlarmChecksSetById = entityAlarmSet
            }
        }
        return entityAlarmChecksSetById
    }

    /**
     * Returns the state of the first entry with the alarm's id, or NA when no entry matches.
     */
    fun getLatestAlarmStateForAlarm(nativeAlarm: MonitoringAlarm): String? {
        for (entityAlarmSet in mAllEntitiesAndAlarms) {
            for (alarmState in entityAlarmSet.latest_alarm_states!!) {
                if (alarmState.alarm_id == nativeAlarm.id) {
                    return alarmState.state
                }
            }
        }
        return "NA"
    }
}
