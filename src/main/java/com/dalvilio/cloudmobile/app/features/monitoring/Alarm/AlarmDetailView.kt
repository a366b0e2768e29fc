/*
 * Declares what the alarm detail screen exposes to its presenter: showing or hiding the container
 * and the empty view, drawing one state row per change-log entry, tracking the row count, and
 * reporting when loading ends.
 */
package com.dalvilio.cloudmobile.app.features.monitoring.Alarm

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView
import com.dalvilio.cloudmobile.monitoring.data.ChangelogsResponseJSON

interface AlarmDetailView : BaseMvpView {
    fun setupContainerViewAndMakeGone()
    fun setEmptyViewGone()

      fun updateStateRowUI(childCount: Int, index: Int, valueJson: ChangelogsResponseJSON.ChangelogValueJSON)

      fun doShowListTitles(isEmptyViewNull: Boolean, indexIs0: Boolean, indexEqualToMaxState: Boolean, indexLessThanChild: Boolean, index:Int, childCount: Int)

      fun updateCurrentMaxState(mCurrentStateCount: Int)

      fun updateResponseBack()

      /**
       * AlarmDetailPresenterImpl calls this with a page's next link to load that page.
       */
      fun getAlarms(url: String?)
}
