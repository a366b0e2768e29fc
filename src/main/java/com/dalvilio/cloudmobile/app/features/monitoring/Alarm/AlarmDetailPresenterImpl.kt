/*
 * Presents an alarm's change log by fetching alarm pages through MonitorDataManager and, for each
 * page, picking out the entries that belong to the alarm. handleOnResponse takes one page plus the
 * number of rows already shown and draws the matching rows on the view, newest first, stopping
 * after 20. It then either asks the view to fetch the next page, which leads back into
 * handleOnResponse, or tells the view that loading is finished. The view is held as a nullable
 * field, so every view call is skipped once it is null.
 */
package com.dalvilio.cloudmobile.app.features.monitoring.Alarm

import com.dalvilio.cloudmobile.app.data.datamanager.MonitorDataManager
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.monitoring.data.ChangelogsResponseJSON
import com.dalvilio.cloudmobile.monitoring.data.MonitoringAlarm

import java.util.Collections
import java.util.Comparator

class AlarmDetailPresenterImpl(
    var mAlarmDetailView: AlarmDetailView?,
    val mMonitorDataManager: MonitorDataManager
) : BasePresenterImpl(mAlarmDetailView), AlarmDetailPresenter {

    override fun getAlarms(mUrl: String?, callBack: MonitoringRepository.GetAlarmCallback) {
        // A null URL does nothing, so the callback is never invoked in that case.
        mUrl?.let { mMonitorDataManager.getAlarms(it, callBack) }
    }

    fun handleOnResponse(childCount: Int, responseJson: ChangelogsResponseJSON, mCurrentStateCount: Int, mAlarm: MonitoringAlarm?, mLogsList: ArrayList<ChangelogsResponseJSON.ChangelogValueJSON>?,
                         maxState: Int, isContainerNull: Boolean, isEmptyViewNull: Boolean) {
        // Local copy of the row count, advanced once per drawn row and compared with maxState
        // after the loop.
        var currentStateCount = mCurrentStateCount
        val values = responseJson.values
        // Sorts the page's values in place, newest first, so rows are drawn in that order.
        Collections.sort(values, ChangelogValueComparator())
        val checkRsId = mAlarm?.checkRsId
        val alarmRsId = mAlarm?.alarmRsId
        // forEach cannot break, so once this flag is set every remaining iteration returns at
        // once.
        var breakLoop = false
        values.forEach {
            if (breakLoop) {
                return@forEach
            }
            // Only entries matching both the check ID and the alarm ID become rows; when mAlarm is
            // null, both IDs compared against are null.
            if (it.check_id.equals(checkRsId) && it.alarm_id.equals(alarmRsId)) {
                mLogsList?.add(it)
                // isContainerNull does not change inside the loop, so when it is true the
                // container setup runs for every matching row, not only the first.
                if (isContainerNull) {
                    mAlarmDetailView?.setupContainerViewAndMakeGone()
                    if (!isEmptyViewNull) {
                        mAlarmDetailView?.setEmptyViewGone()
                    }
                }
                mAlarmDetailView?.updateStateRowUI(childCount, currentStateCount, it)
                // Example: starting at 18 with three matches on the page, rows 18 and 19 are
                // drawn, the count reaches 20, and the third match is skipped.
                currentStateCount++
                if (currentStateCount > 19) {
                    breakLoop = true
                }
            }
        }
        // Pages continue only while the count is below maxState; with maxState 10, paging
        // stops at 10. The increment keeps Espresso waiting for the next-page request.
        if (currentStateCount < maxState) {
            mAlarmDetailView?.updateCurrentMaxState(currentStateCount)
            val nextPageUrl = responseJson.metadata.next_href
            if (null != nextPageUrl) {
                EspressoIdling.increment()
                mAlarmDetailView?.getAlarms(nextPageUrl)
            } else {
                mAlarmDetailView?.updateResponseBack()
            }
        } else {
            // Once the limit is reached, the view's max-state count is reset to 0 and no further
            // page is requested.
            mAlarmDetailView?.updateCurrentMaxState(0)
            mAlarmDetailView?.updateResponseBack()
        }
        // Passes flags for an empty list, a full list, and fewer rows than childCount, so the view
        // can choose which titles to show.
        mAlarmDetailView?.doShowListTitles(isEmptyViewNull, currentStateCount == 0, currentStateCount == maxState, currentStateCount < childCount, currentStateCount, childCount)
    }

    /**
     * Orders by timestamp, newest first: for 100 against 200 the difference is -100, so it returns
     * 1 and 200 sorts ahead; equal timestamps compare as 0.
     */
    class ChangelogValueComparator : Comparator<ChangelogsResponseJSON.ChangelogValueJSON> {
        override fun compare(o1: ChangelogsResponseJSON.ChangelogValueJSON, o2: ChangelogsResponseJSON.ChangelogValueJSON): Int {
            val l = o1.timestamp - o2.timestamp
            return if (l == 0L) 0 else if (l < 0) 1 else -1
        }
    }
}
