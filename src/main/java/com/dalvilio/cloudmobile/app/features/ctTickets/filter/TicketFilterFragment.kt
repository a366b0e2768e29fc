/*
 * Lets the user edit a ticket filter and hands the edited filter back to the host activity as its
 * result. onCreate reads the filter passed in the arguments and keeps it as a baseline, and edits
 * go to a cloned working copy. onCreateView builds the lists and starts the category and account
 * loads through the presenter, which answers through the success and failure callbacks and the
 * text and visibility setters below. Each user change writes into the working copy and then calls
 * updateViews. updateViews gives the presenter both filters and re-highlights every list.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.filter

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.datamanager.ConsolidatedTicketDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.ctTickets.search.SearchAccountFragment
import com.dalvilio.cloudmobile.app.features.ctTickets.search.SearchDeviceFragment
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.EspressoIdling

import java.util.ArrayList
import java.util.Calendar

class TicketFilterFragment : BaseFragment(), TicketFilterFragmentView {

    /**
     * Read by onPrepareOptionsMenu to decide whether the apply item shows. Only
     * showApplyFilterButton and hideApplyFilterButton change it, and both invalidate the menu so
     * the new value is picked up.
     */
    var isApplyEnabled: Boolean = false
    /**
     * Working copy that every control edits and that apply returns. onCreate replaces this default
     * instance with currentTicketFilter.clone(), so edits stay apart from the baseline.
     */
    var newTicketFilter: ConsolidatedTickets.TicketFilter = ConsolidatedTickets.TicketFilter()

    /**
     * Set only when arguments exist, so the fragment must be built through newInstance; otherwise
     * the clone in onCreate reads it uninitialized and throws. updateViews passes it to the
     * presenter as the baseline.
     */
    lateinit var currentTicketFilter: ConsolidatedTickets.TicketFilter
    var severityArray: Array<String> = emptyArray()
    lateinit var mPresenter: TicketFilterFragmentPresenterImpl
    /**
     * The status adapter is created in setupViews and so is never null after onCreateView. The
     * other two stay null until their data arrives, which is why they are only used through safe
     * calls.
     */
    lateinit var mStatusFilterListAdapter: TicketFilterListAdapter
    var mClassificationListAdapter: TicketFilterListAdapter? = null
    var mSeverityListAdapter: TicketFilterListAdapter? = null
    /**
     * Set in onCreateView; the presenter callbacks that use mainView?. do nothing when no view
     * exists yet.
     */
    var mainView: View? = null

    /**
     * Resets the working copy and then refreshes every section from it.
     */
    private fun clearFilters() {
        newTicketFilter.reset()
        updateViews()
    }

    /**
     * Each increment is paired with a decrement in onGetAccountsSuccess or onGetAccountsFailure,
     * so Espresso waits until the load answers.
     */
    private fun getAccounts() {
        EspressoIdling.increment()
        showProgressDialog()
        mPresenter.getAccounts()
    }

    // filterType: 0 = status, 1 = classification, 2 = severity
    private fun getAdapter(strings: ArrayList<String>, filterText: String?, filterType: Int): TicketFilterListAdapter {
        // A click does not change the filter here: it goes to the presenter with this list's
        // filterType and the localized All label. updateViews then re-syncs the highlight in all
        // three lists.
        return TicketFilterListAdapter(strings, filterText, object : TicketFilterListAdapter.OnItemClickListener {
            override fun onItemClick(item: String) {
                mPresenter.onSearchFilterListItemClicked(filterType, item, getString(R.string.ct_ticket_all_tab_title_txt))
                updateViews()
            }
        })
    }

    /**
     * Same idling pairing as getAccounts, with the decrement in onGetCategorySuccess or
     * onGetCategoryFailure.
     */
    private fun getCategories() {
        EspressoIdling.increment()
        mPresenter.getCategories()
        showProgressDialog()
    }

    /**
     * A new listener on each call; it writes showFavorites straight into the working copy and then
     * refreshes.
     */
    private fun getOnCheckedChangeListener(): CompoundButton.OnCheckedChangeListener {
        return object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                newTicketFilter.showFavorites = isChecked
                updateViews()
            }
        }
    }

    /**
     * Needs an attached activity, since activity!! throws otherwise; updateViews calls this on
     * every refresh.
     */
    private fun isDedicatedUser(): Boolean {
        val application = activity!!.application as RackspaceCloudApplication
        return application.isDedicatedUser(application.getCurrentAccount())
    }

    private fun setupViews(view: View) {
        // Status list
        val statusRecyclerView = view.findViewById<RecyclerView>(R.id.status_list_view)
        statusRecyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        statusRecyclerView.setHasFixedSize(true)

        val statusLayoutManager = LinearLayoutManager(activity)
        statusRecyclerView.layoutManager = statusLayoutManager

        // Four fixed entries with the All label first; type 0 marks the status list for the
        // presenter.
        mStatusFilterListAdapter = getAdapter(arrayListOf(getString(R.string.ct_ticket_all_tab_title_txt), getString(R.string.ct_ticket_open_tab_title_txt), getString(R.string.ct_ticket_closed_tab_title_txt), getString(R.string.ct_ticket_pending_customer_tab_title_txt)),
                newTicketFilter.classification, 0)

        statusRecyclerView.adapter = mStatusFilterListAdapter

        // Clear filter button
        view.findViewById<LinearLayout>(R.id.clear_filter_ll).setOnClickListener { clearFilters() }
        // Account text button
        view.findViewById<LinearLayout>(R.id.accounts_ll_button).setOnClickListener {
            // Passes the working filter instance itself, not a clone. The replaced fragment's view
            // is torn down, and popping back runs onCreateView, and so setupViews, again.
            showFragment(SearchAccountFragment.newInstance(null, newTicketFilter), SearchAccountFragment.TAG)
        }

        // Classification section, or device selection for dedicated users
        if (!isDedicatedUser()) {
            // Only non-dedicated users load and see classifications; dedicated users get the
            // device picker instead.
            getCategories()
            view.findViewById<TextView>(R.id.classification_header_tv).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.classification_helper_tv).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.device_list_ll).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.filter_device_ll).setOnClickListener {
                showFragment(SearchDeviceFragment.newInstance(null, newTicketFilter), SearchDeviceFragment.TAG)
            }
        }
        // Runs for every user type; its success callback is where severity visibility gets
        // decided.
        getAccounts()
        // Severity list
        view.findViewById<TextView>(R.id.severity_list_title).text = getString(R.string.severity)
        view.findViewById<TextView>(R.id.severity_helper_tv).text = getString(R.string.sort_tickets_on_severity)

        // End date
        view.findViewById<LinearLayout>(R.id.filter_end_date_ll).setOnClickListener {
            // resetEnd runs only when a new date is set, so getSelectedDateArray sees the stored
            // date.
            onOpenDateSelectorClick(isStart = false)
        }

        // Start Date
        view.findViewById<LinearLayout>(R.id.filter_start_date_ll).setOnClickListener {
            // resetStart runs only when a new date is set, so getSelectedDateArray sees the
            // stored date.
            onOpenDateSelectorClick(isStart = true)
        }

        // Show Favorites switch
        view.findViewById<Switch>(R.id.show_fav_switch).setOnCheckedChangeListener(getOnCheckedChangeListener())
    }

    /**
     * Swaps the container content and adds a back-stack entry, so Back returns to this fragment.
     */
    private fun showFragment(fragment: Fragment, tag: String) {
        val ft = fragmentManager!!.beginTransaction()
        ft.replace(R.id.filter_activity_container, fragment, tag)
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * Detaches the listener while setting isChecked, so a programmatic change neither writes
     * showFavorites nor triggers updateViews; the listener is then attached again.
     */
    override fun enableShowFavorites(isChecked: Boolean) {
        view!!.findViewById<Switch>(R.id.show_fav_switch).setOnCheckedChangeListener(null)
        view!!.findViewById<Switch>(R.id.show_fav_switch).isChecked = isChecked
        view!!.findViewById<Switch>(R.id.show_fav_switch).setOnCheckedChangeListener(getOnCheckedChangeListener())
    }

    /**
     * invalidateOptionsMenu leads to onPrepareOptionsMenu, which reads the flag set just before.
     */
    override fun hideApplyFilterButton() {
        isApplyEnabled = false
        activity?.invalidateOptionsMenu()
    }

    override fun hideClearFilterButton() {
        mainView?.findViewById<LinearLayout>(R.id.clear_filter_ll)?.visibility = View.GONE
    }

    /**
     * Clears severity in the working copy as well as hiding the list, so a hidden list cannot
     * leave a severity in the applied filter.
     */
    override fun hideSeverities() {
        newTicketFilter.severity = null
        mainView?.findViewById<LinearLayout>(R.id.severity_list_ll)?.visibility = View.GONE
    }

    /**
     * Hands the picked date and the working copy to the presenter, which updates the filter and
     * the date texts.
     */
    fun onChangeDateFilterCompleted(isStart: Boolean, year: Int, month: Int, dayOfMonth: Int) {
        mPresenter.updateFilterObjectModifiedDateAndRefreshViews(isStart, year, month, dayOfMonth, newTicketFilter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key matches the one newInstance writes and the result extra uses; !! throws if
            // the bundle lacks it.
            currentTicketFilter = it.getParcelable<ConsolidatedTickets.TicketFilter>("com.dalvilio.cloudmobile.TICKET_FILTER")!!
        }
        setHasOptionsMenu(true)
        // Built from the attached activity, so this needs the fragment to be attached when
        // onCreate runs.
        mPresenter = TicketFilterFragmentPresenterImpl(this, ConsolidatedTicketDataManagerImpl(activity!!, ConsolidatedTicketRepositoryImpl(activity!!)))

        newTicketFilter = currentTicketFilter.clone()
    }

    /**
     * Clears the menu first so only the apply menu's items remain.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        menu?.clear()
        inflater?.inflate(R.menu.menu_filter_apply, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_ticket_fragment_filter, container, false)
        mainView = view
        setupViews(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the presenter the view is gone once the fragment is destroyed.
        mPresenter.onDetach()
    }

    override fun onGetAccountsFailure() {
        EspressoIdling.decrement()
        // Pops the top back-stack entry and shows a short error toast; the idling counter is
        // released first.
        fragmentManager!!.popBackStack()
        Toast.makeText(activity, resources.getString(R.string.ct_ticket_accounts_load_error_txt), Toast.LENGTH_SHORT).show()
        hideProgressDialog()
    }

    override fun onGetAccountsSuccess(severitiesArray: Array<String>) {
        EspressoIdling.decrement()
        this.severityArray = severitiesArray
        // Stores the severities and lets the presenter choose between showSeverities and
        // hideSeverities, then syncs the highlights.
        mPresenter.onDetermineSeveritiesVisibility(newTicketFilter, severityArray)
        updateViews()
        hideProgressDialog()
    }

    override fun onGetCategoryFailure() {
        EspressoIdling.decrement()
        fragmentManager!!.popBackStack()
        Toast.makeText(activity, resources.getString(R.string.ct_ticket_categories_load_error_txt), Toast.LENGTH_SHORT).show()
        hideProgressDialog()
    }

    override fun onGetCategorySuccess(categoryArray: Array<String>) {
        EspressoIdling.decrement()
        hideProgressDialog()
        val classificationRecyclerView = mainView?.findViewById<RecyclerView>(R.id.classification_list_view)
        val dividerItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        classificationRecyclerView?.addItemDecoration(dividerItemDecoration)
        classificationRecyclerView?.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        classificationRecyclerView?.layoutManager = layoutManager

        // Puts the localized All entry before the loaded categories, as in the status and severity
        // lists; type 1 marks classifications.
        val classificationSectionPlusAllTab = arrayListOf(getString(R.string.ct_ticket_all_tab_title_txt))
        classificationSectionPlusAllTab.addAll(categoryArray)
        mClassificationListAdapter = getAdapter(classificationSectionPlusAllTab, newTicketFilter.classification, 1)

        classificationRecyclerView?.adapter = mClassificationListAdapter
        updateViews()
    }

    /**
     * Stores the choice in the working copy and moves the highlight; a null adapter just skips the
     * highlight.
     */
    override fun onItemSelectedInClassificationList(classificationName: String?) {
        newTicketFilter.classification = classificationName
        mClassificationListAdapter?.updateSelectedItem(classificationName)
    }

    override fun onItemSelectedInSeverityList(severity: String?) {
        // The severity adapter is null until showSeverities runs, so only the filter field may
        // change.
        newTicketFilter.severity = severity
        mSeverityListAdapter?.updateSelectedItem(severity)
    }

    override fun onItemSelectedInStatusList(status: String?) {
        newTicketFilter.status = status
        // The status adapter always exists at this point, so no safe call is needed.
        mStatusFilterListAdapter.updateSelectedItem(status)
    }

    /**
     * The dialog opens on today, limited to the range set below. After show, the presenter may
     * return a stored date as [year, month, day], using Calendar's zero-based month like
     * DatePicker, and updateDate moves the picker there. The listener resets the chosen bound
     * before forwarding the new date.
     */
    fun onOpenDateSelectorClick(isStart: Boolean) {
        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR)
        val mMonth = c.get(Calendar.MONTH)
        val mDay = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(activity!!, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            if (isStart) newTicketFilter.resetStart() else newTicketFilter.resetEnd()
            onChangeDateFilterCompleted(isStart, year, monthOfYear, dayOfMonth)
        }, mYear, mMonth, mDay)

        val minDateCalendarObject = Calendar.getInstance()
        // Lenient Calendar: month index 1 with day 0 rolls back to the last day of month index 0.
        // Only year, month, day, hour and minute are set; seconds and milliseconds keep the
        // current time's values.
        minDateCalendarObject.set(1998, 1,0,0,0)
        // Restrict selectable dates to between early 1998 and today
        datePickerDialog.datePicker.minDate = minDateCalendarObject.timeInMillis
        // No date after the current moment can be picked.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()

        datePickerDialog.show()

        // A null result leaves the picker on today's date.
        val selectedDateArray: Array<Int>? = mPresenter.getSelectedDateArray(isStart, newTicketFilter)
        if (selectedDateArray != null) {
            datePickerDialog.updateDate(selectedDateArray[0],selectedDateArray[1],selectedDateArray[2])
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_apply -> {
                // Returns the working copy under the same key the arguments used, with RESULT_OK.
                val intent = Intent().putExtra("com.dalvilio.cloudmobile.TICKET_FILTER", newTicketFilter)
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
                return true
            }
        }
        // Any other item, including the close indicator, finishes without setting a result, so the
        // caller gets the activity's default RESULT_CANCELED.
        activity?.finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // Shows the apply item only while the flag is true.
        menu?.findItem(R.id.action_apply)?.isVisible = isApplyEnabled
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_2018)
        val spannable = SpannableString(resources.getText(R.string.filter_tickets))
        spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.primaryTextColor)),
                0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity).supportActionBar?.title = spannable
        // Refreshes on every resume, including after popping back from a search screen.
        updateViews()
    }

    override fun setAccountTextFromFilterObject(accountText: String?) {
        // These setters use view!!, so the presenter may call them only while the fragment's view
        // exists.
        view!!.findViewById<TextView>(R.id.accounts_tv).text = accountText
    }

    override fun setAccountTextToDefault() {
        view!!.findViewById<TextView>(R.id.accounts_tv)?.text = getString(R.string.all)
    }

    override fun setDeviceTextToDefault() {
        // The device name view is looked up inside the device row.
        val deviceNameTextView = view!!.findViewById<LinearLayout>(R.id.filter_device_ll)
                .findViewById<TextView>(R.id.filter_device_name_tv)
        deviceNameTextView.text = getString(R.string.all)
    }

    override fun setEndDateTextFromFilterObject(endDateDisplay: String?) {
        view!!.findViewById<TextView>(R.id.filter_end_date_text).text = endDateDisplay
    }

    override fun setEndDateTextToDefault() {
        // The default text is the date-format hint, shown when no date is set.
        view!!.findViewById<TextView>(R.id.filter_end_date_text).text = getString(R.string.mmddyyyy)
    }

    override fun setStartDateTextFromFilterObject(startDateDisplay: String?) {
        view!!.findViewById<TextView>(R.id.filter_start_date_text).text = startDateDisplay
    }

    override fun setStartDateTextToDefault() {
        view!!.findViewById<TextView>(R.id.filter_start_date_text).text = getString(R.string.mmddyyyy)
    }

    override fun showApplyFilterButton() {
        isApplyEnabled = true
        activity?.invalidateOptionsMenu()
    }

    override fun showClearFilterButton() {
        mainView?.findViewById<LinearLayout>(R.id.clear_filter_ll)?.visibility = View.VISIBLE
    }

    override fun showDeviceName(deviceName: String?) {
        val deviceNameTextView = view!!.findViewById<LinearLayout>(R.id.filter_device_ll)
                .findViewById<TextView>(R.id.filter_device_name_tv)
        deviceNameTextView.text = deviceName
    }

    /**
     * Builds the severity list and makes its section visible; the divider and layout manager are
     * only attached while an activity is present.
     */
    override fun showSeverities(severitiesArray: Array<String>) {
        val severityRecyclerView = mainView?.findViewById<RecyclerView>(R.id.severity_list_view)

        if (activity != null) {
            val dividerItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
            severityRecyclerView?.addItemDecoration(dividerItemDecoration)
            severityRecyclerView?.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(activity)
            severityRecyclerView?.layoutManager = layoutManager
        }

        val severitySectionPlusAllTab = arrayListOf(getString(R.string.ct_ticket_all_tab_title_txt))
        severitySectionPlusAllTab.addAll(severitiesArray)
        // The All entry comes first again; type 2 marks severities, and the working filter's
        // severity is the initial selection.
        mSeverityListAdapter = getAdapter(severitySectionPlusAllTab, newTicketFilter.severity, 2)

        severityRecyclerView?.adapter = mSeverityListAdapter

        mainView?.findViewById<TextView>(R.id.severity_list_title)?.text = getString(R.string.severity)
        mainView?.findViewById<TextView>(R.id.severity_helper_tv)?.text = getString(R.string.sort_tickets_on_severity)

        mainView?.findViewById<LinearLayout>(R.id.severity_list_ll)?.visibility = View.VISIBLE
    }

    override fun updateViews() {
        // Central refresh after every edit. The presenter gets the working copy, the baseline and
        // the Open label. Dedicated users also get a device-section update, then each existing
        // adapter highlights the working value.
        mPresenter.checkIfViewUpdateRequired(newTicketFilter, currentTicketFilter, getString(R.string.ct_ticket_open_tab_title_txt))

        if (isDedicatedUser()) {
            mPresenter.updateDeviceSection(newTicketFilter)
        }
        mStatusFilterListAdapter.updateSelectedItem(newTicketFilter.status)
        mClassificationListAdapter?.updateSelectedItem(newTicketFilter.classification)
        mSeverityListAdapter?.updateSelectedItem(newTicketFilter.severity)
    }

    companion object {
        /**
         * Canonical class name for use as a fragment tag.
         */
        val TAG = TicketFilterFragment::class.java.canonicalName!!

        /**
         * Writes the filter under the key that onCreate reads back.
         */
        @JvmStatic
        fun newInstance(filterObject: ConsolidatedTickets.TicketFilter): TicketFilterFragment {
            val ticketFilterFragment = TicketFilterFragment()
            val bundle = Bundle()
            bundle.putParcelable("com.dalvilio.cloudmobile.TICKET_FILTER", filterObject)
            ticketFilterFragment.arguments = bundle
            return ticketFilterFragment
        }
    }
}
