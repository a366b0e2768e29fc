package com.dalvilio.cloudmobile.app.features.monitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringCheck
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewValue
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.monitoring.CheckDetail.MonitoringCheckDetailsFragment
import com.dalvilio.cloudmobile.app.features.monitoring.CheckDetail.MonitoringChecksListAdapter
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics

import java.util.ArrayList

/**
 * Lists the checks of one monitoring entity, in the order the overview parser gave them
 * (critical, warning, ok, then no state), each with its latest alarm state. Tapping a check opens
 * its details over this list.
 */
class MonitoringEntityDetailsFragment : BaseFragment() {

    /**
     * The checks shown, by row position; MonitoringEntityDetailsItemClickListener reads it.
     */
    var mEntityCheckList: ArrayList<MonitoringCheck>? = null
    private var mEntityValue: MonitoringOverviewValue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mEntityValue = arguments.getSerializable(ARG_ENTITY) as MonitoringOverviewValue?
            @Suppress("UNCHECKED_CAST")
            mEntityCheckList = arguments.getSerializable(ARG_CHECKS) as ArrayList<MonitoringCheck>?
        }
        Analytics.logEvent(activity?.application, "Monitoring.Entity Details Displayed")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.layout_monitoring_entity_details, container, false)
        rootView.findViewById<TextView>(R.id.entity_details_name_tv).text = mEntityValue?.entity?.label

        val checksList = rootView.findViewById<RecyclerView>(R.id.entity_details_checks_rv)
        checksList.layoutManager = LinearLayoutManager(activity)
        checksList.adapter = MonitoringChecksListAdapter(mEntityCheckList ?: ArrayList(), MonitoringEntityDetailsItemClickListener(this))
        return rootView
    }

    /**
     * Opens the check's details in the host this layout holds, on the back stack, so Back returns
     * to the list. The check details put the alarm details in the same host.
     */
    fun startAlarmCheckDetailsFragment(check: MonitoringCheck) {
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter, R.animator.fragment_exit)
        transaction.replace(R.id.monitoring_check_details_fragment_host, MonitoringCheckDetailsFragment.newInstance(check, mEntityValue))
        transaction.addToBackStack(null)
        transaction.commit()
    }

    companion object {
        private const val ARG_ENTITY = "ARG_ENTITY"
        private const val ARG_CHECKS = "ARG_CHECKS"

        @JvmStatic
        fun newInstance(entity: MonitoringOverviewValue, checks: ArrayList<MonitoringCheck>): MonitoringEntityDetailsFragment {
            val fragment = MonitoringEntityDetailsFragment()
            val args = Bundle()
            args.putSerializable(ARG_ENTITY, entity)
            args.putSerializable(ARG_CHECKS, checks)
            fragment.arguments = args
            return fragment
        }
    }
}
