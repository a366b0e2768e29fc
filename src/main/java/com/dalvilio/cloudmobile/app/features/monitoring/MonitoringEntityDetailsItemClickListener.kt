/*
 * Passes a tapped check row to the details fragment, using the row position to pick the check from
 * its non-null mEntityCheckList.
 */
package com.dalvilio.cloudmobile.app.features.monitoring

import android.view.View

import com.dalvilio.cloudmobile.app.features.monitoring.CheckDetail.MonitoringChecksListAdapter

class MonitoringEntityDetailsItemClickListener(private val entityFragment: MonitoringEntityDetailsFragment) : MonitoringChecksListAdapter.OnItemClickListener {
    override fun onItemClick(item: View, position: Int) {
        entityFragment.startAlarmCheckDetailsFragment(entityFragment.mEntityCheckList!![position])
    }
}
