/*
 * Shows monitored entities in three tabs by alarm state (critical, warning, ok), each backed by
 * its own list adapter. A load goes from doLoadData through the presenter back to
 * onGetEntitiesSuccess. That callback caches the overview on the application object and hands it
 * to processResponse, which refills the adapters and retitles the tabs. onResume reuses the cached
 * overview when present and fetches only otherwise, while a swipe on any tab fetches again. Row
 * taps go to the presenter together with the parser built from the last processed response.
 */
package com.dalvilio.cloudmobile.app.features.monitoring

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.DarkTheme
import com.dalvilio.cloudmobile.app.data.datamanager.MonitorDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringCheck
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverview
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewParser
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewValue
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFeatureFragment
import com.dalvilio.cloudmobile.app.features.base.BaseFeatureListAdapter
import com.dalvilio.cloudmobile.app.features.base.BaseFeatureTab
import com.dalvilio.cloudmobile.app.model.monitoring.MonitoringConstantsV2
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics

import java.util.ArrayList

class MonitoringFragment : BaseFeatureFragment(), MonitoringView, BaseFeatureListAdapter.ItemClickListener<MonitoringOverviewValue> {
    /**
     * One adapter per alarm state, created in initializeAdapter and refilled by processResponse.
     */
    private lateinit var criticalAdapter: MonitoringListAdapterV2
    private lateinit var warningAdapter: MonitoringListAdapterV2
    private lateinit var okAdapter: MonitoringListAdapterV2
    private lateinit var mPresenter: MonitoringPresenterImpl
    /**
     * Rebuilt on each processResponse and passed along on clicks, so taps are resolved against the
     * same response the rows were filled from.
     */
    private lateinit var monitoringParser: MonitoringOverviewParser

    private fun doLoadData() {

        // Counts a load in progress for the test idling counter; the matching decrement is at the
        // start of onGetEntitiesSuccess and onGetEntitiesFailure.
        EspressoIdling.increment()

        mPresenter.getEntities()
    }

    private fun processResponse(response: MonitoringOverview) {
        monitoringParser = MonitoringOverviewParser(response)
        // Each adapter receives only the entities the parser assigns to its alarm state.
        criticalAdapter.replaceData(monitoringParser.getEntities(MonitoringConstantsV2.AlarmState.CRITICAL))
        warningAdapter.replaceData(monitoringParser.getEntities(MonitoringConstantsV2.AlarmState.WARNING))
        okAdapter.replaceData(monitoringParser.getEntities(MonitoringConstantsV2.AlarmState.OK))

        // Indexes 0 to 2 follow the order in which initializeAdapter adds the tabs; with 3
        // critical entities, the first tab shows its title string followed by (3).
        updateTabTitle(0, "${resources.getString(R.string.monitoring_critical_tab_title_txt)} (${criticalAdapter.dataListSize})")
        updateTabTitle(1, "${resources.getString(R.string.monitoring_warning_tab_title_txt)} (${warningAdapter.dataListSize})")
        updateTabTitle(2, "${resources.getString(R.string.monitoring_ok_tab_title_txt)} (${okAdapter.dataListSize})")

        hideSwipeRefresh()
    }

    /**
     * The adapters start with empty lists, so the tabs stay empty until a response is processed.
     */
    override fun initializeAdapter() {

        Analytics.logEvent(activity?.application, "Monitoring.Displayed")

        criticalAdapter = MonitoringListAdapterV2(ArrayList(), MonitoringConstantsV2.AlarmState.CRITICAL)
        warningAdapter = MonitoringListAdapterV2(ArrayList(), MonitoringConstantsV2.AlarmState.WARNING)
        okAdapter = MonitoringListAdapterV2(ArrayList(), MonitoringConstantsV2.AlarmState.OK)

        criticalAdapter.setItemClickListener(this)
        warningAdapter.setItemClickListener(this)
        okAdapter.setItemClickListener(this)

        val criticalTab = BaseFeatureTab(resources.getString(R.string.monitoring_critical_tab_title_txt), criticalAdapter)
        // A swipe on any tab reloads all three lists, because a single fetch fills them all.
        criticalTab.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { doLoadData() })
        val warningTab = BaseFeatureTab(resources.getString(R.string.monitoring_warning_tab_title_txt), warningAdapter)
        warningTab.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { doLoadData() })
        val okTab = BaseFeatureTab(resources.getString(R.string.monitoring_ok_tab_title_txt), okAdapter)
        okTab.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { doLoadData() })
        addFeatureTab(criticalTab)
        addFeatureTab(warningTab)
        addFeatureTab(okTab)
    }

    /**
     * The presenter keeps this fragment as its view; onDestroy detaches it before the fragment is
     * torn down.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = MonitoringPresenterImpl(this, MonitorDataManagerImpl(activity!!, MonitoringRepositoryImpl(activity!!)))
    }

    override fun onDestroy() {
        mPresenter.onDetach()
        super.onDestroy()
    }

    override fun onGetEntitiesFailure() {
        // The decrement comes before the activity check, so the idling count stays balanced even
        // when the fragment is detached.
        EspressoIdling.decrement()
        Analytics.logEvent(activity?.application, "Monitoring.Loading Failed")
        if (activity != null) {
            hideSwipeRefresh()
        }
    }

    override fun onGetEntitiesSuccess(response: MonitoringOverview) {
        EspressoIdling.decrement()
        // A response that arrives after the fragment lost its activity is neither cached nor
        // shown.
        if (activity != null) {
            // The response is cached on the application object so onResume can redraw without
            // another request.
            Analytics.logEvent(activity?.application, "Monitoring.Loading Success")
            (activity!!.applicationContext as RackspaceCloudApplication).monitoringOverview = response
            processResponse(response)
        }
    }

    /**
     * Uses the parser from the last processResponse.
     */
    override fun onItemClick(dataSet: List<MonitoringOverviewValue>, position: Int) {
        mPresenter.onItemClick(dataSet, position, monitoringParser)
    }

    override fun onResume() {
        super.onResume()
        activity!!.actionBar!!.title = resources.getString(R.string.monitoring)
        val theme = DarkTheme()
        theme.setDarkThemeColor(activity!!, activity!!.findViewById<Toolbar>(R.id.toolbar))
        // Hides the add-menu entry and the feature filter while this screen is showing.
        activity!!.findViewById<TextView>(R.id.menu_add).visibility = View.GONE
        featureFilterView?.visibility = View.GONE

        // A cached overview from an earlier success is shown directly; a network fetch happens
        // only when no overview is cached, or on a swipe.
        if ((activity!!.applicationContext as RackspaceCloudApplication).monitoringOverview != null) {
            processResponse((activity!!.applicationContext as RackspaceCloudApplication).monitoringOverview)
        } else {
            doLoadData()
        }
    }

    override fun startEntityDetailsFragment(monitoringOverviewValue: MonitoringOverviewValue, checksForEntity: ArrayList<MonitoringCheck>) {
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter, R.animator.fragment_exit)
        transaction.replace(R.id.feature_fragment_container, MonitoringEntityDetailsFragment.newInstance(monitoringOverviewValue, checksForEntity))
        // Adding the transaction to the back stack lets the back button return to the tabs.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun toastNoMonitorError() {
        Toast.makeText(activity, resources.getString(R.string.monitoring_no_checks_found_error_txt), Toast.LENGTH_SHORT).show()
    }

    companion object {
        val TAG: String = MonitoringFragment::class.java.canonicalName

        /**
         * Creates a new instance of this fragment with empty arguments.
         *
         * @return A new instance of fragment MonitoringFragment.
         */
        @JvmStatic
        fun newInstance(): MonitoringFragment {
            val fragment = MonitoringFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
