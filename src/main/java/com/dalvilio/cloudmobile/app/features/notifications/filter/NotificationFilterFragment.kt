/*
 * Lets the user edit a notification filter and hand the edited copy back to the hosting activity.
 * The filter passed in the arguments stays untouched as the baseline, and every change goes into a
 * separate working copy. Categories and devices load through the presenter when the view is
 * created. The presenter's callbacks fill the category list, the region list and the device-type
 * row, and set the labels. After each edit the fragment asks the presenter to compare the baseline
 * with the working copy. The show/hide callbacks at the bottom then toggle the "clear" row and the
 * Apply menu item, and Apply returns the working copy as the activity result.
 */
package com.dalvilio.cloudmobile.app.features.notifications.filter

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.dashboard.DividerItemDecorator
import com.dalvilio.cloudmobile.app.data.datamanager.NotificationsDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.notification.NotificationsRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.model.notifications.Notifications
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationConstantsV2

import java.util.ArrayList
import java.util.Calendar

class NotificationFilterFragment : BaseFragment(), NotificationFilterFragmentView {

    /**
     * Starts as an empty list and is replaced by whatever onDevicesLoadSuccess receives, which may
     * be null. The device row click reads it to decide whether the device picker can open.
     */
    private var mDevices: MutableList<Notifications.Device>? = arrayListOf()

    private var rootView: View? = null

    /**
     * Baseline read from the arguments in onCreate and never reassigned afterwards. It is only
     * passed to the presenter for comparison and used as the category adapter's initial selection.
     */
    private var currentNotificationFilter: Notifications.NotificationFilter? = null; // used to compare to newNotificationFilter
    /**
     * Replaced in onCreate by a clone of the baseline, so edits made here do not write into the
     * arguments' filter. This is the object sent back on Apply.
     */
    private var newNotificationFilter: Notifications.NotificationFilter = Notifications.NotificationFilter(); // changing to this

    /**
     * Read by onPrepareOptionsMenu; only showApply and hideApply change it, and both invalidate
     * the menu so the new value takes effect.
     */
    private var isApplyEnabled = false

    private var categoryListAdapter: NotificationFilterCategoryListAdapter? = null
    private var regionListAdapter: NotificationFilterRegionListAdapter? = null

    /**
     * Assigned in onCreate, which runs before onCreateView; the click listeners and
     * getNotificationFilterData rely on that order.
     */
    private lateinit var presenter: NotificationFilterPresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the same key that newInstance writes and that the Apply result uses.
        arguments?.let {
            currentNotificationFilter = it.getParcelable("com.dalvilio.cloudmobile.NOTIFICATION_FILTER")
        }
        // Without this the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true)

        val notificationsRepository = NotificationsRepositoryImpl(activity)
        val notificationsDataManager = NotificationsDataManagerImpl(notificationsRepository)
        presenter = NotificationFilterPresenterImpl(this, notificationsDataManager)
        // The !! throws if the fragment was created without a filter argument, so it must be built
        // through newInstance with a non-null filter.
        newNotificationFilter = currentNotificationFilter?.clone()!!
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_notification_fragment_filter, container, false)
        rootView = view

        // Hide the dedicated-only filters when the user is not a dedicated user
        if (isDedicatedUser() == false) {
            hideDedicatedOnlyFilters()
        }

        // Clearing resets the working copy, re-runs the comparison, then pushes the reset category
        // and region into the adapters. The adapters are still null if their data has not loaded,
        // and the safe calls skip them.
        val clearFilter = view.findViewById<LinearLayout>(R.id.notification_clear_filter_ll)
        clearFilter.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                newNotificationFilter.reset()
                presenter.checkIfViewUpdateRequired(currentNotificationFilter, newNotificationFilter)
                categoryListAdapter?.updateSelectedCategory(newNotificationFilter.category)
                regionListAdapter?.updateSelectedRegion(newNotificationFilter.region)
            }
        })

        val device = view.findViewById<LinearLayout>(R.id.filter_device_ll)
        device.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // The device picker gets the working filter and the loaded devices. When no
                // devices are known, a tap hides the dedicated-only sections instead of opening an
                // empty picker.
                if (!mDevices.isNullOrEmpty()){
                    showFragment(NotificationFilterDeviceFragment.newInstance(newNotificationFilter, mDevices as ArrayList<Notifications.Device>), NotificationFilterDeviceFragment.TAG)
                } else hideDedicatedOnlyFilters()
            }
        })

        // listeners to open the date picker for the start and end date selections
        val end = view.findViewById<LinearLayout>(R.id.filter_end_date_ll)
        end.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // false selects the end date and true the start date; the flag also decides which
                // bound limits the picker.
                onOpenDateSelectorClick(false)
            }
        })

        val start = view.findViewById<LinearLayout>(R.id.filter_start_date_ll)
        start.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                onOpenDateSelectorClick(true)
            }
        })

        // retrieve the categories and devices needed for the filter UI
        getNotificationFilterData()

        return view
    }

    /**
     * Retrieve the categories and devices needed for the filter UI
     */
    private fun getNotificationFilterData() {
        // The matching decrement and hideProgressDialog happen only in the category callbacks, so
        // the idling counter and the dialog follow the category request.
        EspressoIdling.increment()
        showProgressDialog()
        presenter.getCategories()
        presenter.getDevices()
    }

    /**
     * Returns null when the fragment has no activity or the application is missing. onCreateView
     * compares the result with false, so a null result keeps the dedicated-only filters visible.
     */
    private fun isDedicatedUser(): Boolean? {
        val application = activity?.application as RackspaceCloudApplication?

        return application?.isDedicatedUser(application.currentAccount)
    }

    /**
     * Fired when the open calendar selector button is clicked for start or end date.
     * The user will be taken to the system date picker dialog.
     */
    private fun onOpenDateSelectorClick(isStart: Boolean) {
        // Only seeds the dialog with today's date; the last lines move it to an already chosen
        // date.
        val calendar = Calendar.getInstance();

        val datePickerDialog = DatePickerDialog(activity, object: DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {

                // The presenter writes the picked date into the working filter, and the comparison
                // then decides whether Apply and "clear" should show.
                presenter.updateFilterDates(isStart, year, monthOfYear, dayOfMonth, newNotificationFilter)

                presenter.checkIfViewUpdateRequired(currentNotificationFilter, newNotificationFilter)
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))

        // Default lower bound of the picker. The lenient Calendar turns day 0 into the last day of
        // the previous month; hours and minutes are zeroed and seconds keep the current time.
        var selectedCalendarRange = Calendar.getInstance();
        selectedCalendarRange.set(1998, 1, 0, 0, 0)

        // Default upper bound is the current moment, so no future date can be picked.
        var selectedCalendarEnd = Calendar.getInstance();

        // Keeps start no later than end. The start picker is capped at the chosen end date, and
        // the end picker cannot go below the chosen start date. The array is read as year, month,
        // day, in the same order Calendar.set takes them.
        if (isStart){

            if( !newNotificationFilter.endDate.isNullOrEmpty() ){
                var dateArray = presenter.getSelectedDateArray(false, newNotificationFilter)
                dateArray?.let { selectedCalendarEnd.set(it[0], it[1], it[2], 0, 0) }
            }
        } else {
            if( !newNotificationFilter.startDate.isNullOrEmpty() ) {
                var dateArray = presenter.getSelectedDateArray(true, newNotificationFilter)
                dateArray?.let { selectedCalendarRange.set(it[0], it[1], it[2], 0, 0) }
            }
        }
        datePickerDialog.getDatePicker().setMinDate(selectedCalendarRange.timeInMillis)
        datePickerDialog.getDatePicker().setMaxDate(selectedCalendarEnd.timeInMillis)
        datePickerDialog.show();

        // Moves the open dialog to the date already stored for this side. When nothing is stored
        // the array is null and the dialog stays on today.
        var dateArray = presenter.getSelectedDateArray(isStart, newNotificationFilter)
        dateArray?.let { datePickerDialog.updateDate( it[0], it[1], it[2] ) }
    }

    /*
     * Method to handle the list of device types
     */
    private fun setupDeviceTypeListView(devices: List<Notifications.Device>) {
        // The click listener is only attached once devices have loaded with at least one entry.
        val deviceTypeLL = rootView?.findViewById<LinearLayout>(R.id.filter_deviceType_ll);
        deviceTypeLL?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // Device types are computed from the devices at click time. An empty result shows
                // a toast instead of opening the device-type picker.
                val deviceTypes = presenter.getDeviceTypesFromDevices(devices)

                 if( !deviceTypes.isEmpty()) {
                     showFragment(NotificationFilterDeviceTypeFragment.newInstance(newNotificationFilter, deviceTypes), NotificationFilterDeviceTypeFragment.TAG)
                 } else{
                     showToast(R.string.notifications_filter_no_device_types_error_txt)
                 }
            }
        });
    }

    private fun setupRegionListView(devices: List<Notifications.Device>){

        val rv: RecyclerView? = rootView?.findViewById(R.id.notifications_filter_region_rv);
        // The !! calls throw if the region RecyclerView is not in the layout or the divider
        // drawable cannot be loaded.
        val dividerItemDecoration = DividerItemDecorator(ContextCompat.getDrawable(rv?.context!!,R.drawable.divider)!!)
        rv?.addItemDecoration(dividerItemDecoration);
        rv?.setHasFixedSize(true);
        rv?.layoutManager = LinearLayoutManager(activity);

        var regions: MutableList<NotificationConstantsV2.Region> = presenter.getRegionsFromDevices(devices);
        // ALL is inserted first and distinct() keeps first occurrences, so ALL stays at index 0
        // even if the presenter also returned it. For example, [A, ALL, A] becomes [ALL, A, ALL,
        // A] and then [ALL, A].
        regions.add(0,NotificationConstantsV2.Region.ALL);
        regions = ArrayList(regions.distinct())
        val onItemClickListener = object: NotificationFilterRegionListAdapter.OnItemClickListener {
            override fun onItemClick(item: NotificationConstantsV2.Region) {
                // The presenter updates the working filter's region, and the adapter is then
                // resynced from the filter rather than from the clicked item.
                presenter.updateFilterRegions(newNotificationFilter, item)
                regionListAdapter?.updateSelectedRegion(newNotificationFilter.region)
                presenter.checkIfViewUpdateRequired(currentNotificationFilter, newNotificationFilter)
            }
        }

        regionListAdapter = NotificationFilterRegionListAdapter(regions, newNotificationFilter.region, onItemClickListener)
        rv?.adapter = regionListAdapter
        regionListAdapter?.updateSelectedRegion(newNotificationFilter.region)
    }

    /**
     * Replaces the content of R.id.container and pushes to the back stack, so Back returns here.
     * This fragment instance keeps its working filter, and onResume re-runs the comparison after
     * the return.
     */
    private fun showFragment(nextFragment: Fragment, tag: String){
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.container, nextFragment, tag)
        transaction.addToBackStack(null)
        transaction.commit()

    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first ensures only the Apply menu is shown while this fragment is active.
        menu?.clear()
        inflater?.inflate(R.menu.menu_filter_apply, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        val applyItem = menu?.findItem(R.id.action_apply)
        applyItem?.setVisible(isApplyEnabled)
    }
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // Apply returns the working filter with RESULT_OK under the same key used for the
        // arguments.
        when(item?.itemId){
            R.id.action_apply -> {
                val resultIntent = Intent()
                resultIntent.putExtra("com.dalvilio.cloudmobile.NOTIFICATION_FILTER", newNotificationFilter)
                activity?.setResult(Activity.RESULT_OK, resultIntent)
                activity?.finish()
                return true
            }
        }
        // Any other item, such as the close icon set in onResume, finishes the activity without
        // calling setResult.
        activity?.finish()

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // The cast assumes the host is an AppCompatActivity and throws otherwise.
        val supportActionbar = (activity as AppCompatActivity).supportActionBar
        supportActionbar?.setHomeAsUpIndicator(R.drawable.ic_close_2018)
        supportActionbar?.setTitle(resources.getString(R.string.notifications_filter_header_txt))
        // Re-evaluates Apply and "clear" every time the fragment resumes, including after coming
        // back from the device or device-type pickers.
        presenter.checkIfViewUpdateRequired(currentNotificationFilter, newNotificationFilter)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Lets the presenter release its reference to this view once the fragment is destroyed.
        presenter.onDetach()
    }

    companion object {
        @JvmStatic
        fun newInstance(filter: Notifications.NotificationFilter): NotificationFilterFragment {
            return NotificationFilterFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("com.dalvilio.cloudmobile.NOTIFICATION_FILTER", filter)
                }
            }
        }

        /**
         * Fragments use the class's canonical name as their transaction tag.
         */
        val TAG: String = NotificationFilterFragment::class.java.canonicalName
    }

    override fun setDeviceType(count: Int) {

        // A count of exactly 1 uses the singular label; every other value, zero included, uses the
        // plural one.
        if( count == 1 ) {
            rootView?.findViewById<TextView>(R.id.notifications_filter_deviceType_name_tv)
            ?.setText(String.format(
                resources.getString(R.string.notifications_filter_deviceType_label_txt, count) ))
        }
        else {
            rootView?.findViewById<TextView>(R.id.notifications_filter_deviceType_name_tv)
            ?.setText(String.format(
                resources.getString(R.string.notifications_filter_deviceTypes_label_txt, count) ))
        }
    }

    override fun setDeviceTypeToDefault() {
        // Shows the "all" label when no device type is selected.
        rootView?.findViewById<TextView>(R.id.notifications_filter_deviceType_name_tv)?.setText("${getString(R.string.all)}")
    }

    override fun setDevices(count: Int) {

        // Same singular/plural split as setDeviceType, applied to the device row.
        if( count == 1 ) {
            rootView?.findViewById<TextView>(R.id.filter_device_name_tv)
                ?.setText(String.format(
                        resources.getString(R.string.notifications_filter_device_label_txt, count) ))
        }
        else {
            rootView?.findViewById<TextView>(R.id.filter_device_name_tv)
                ?.setText(String.format(
                        resources.getString(R.string.notifications_filter_devices_label_txt, count) ))
        }
    }

    override fun setDevicesToDefault() {
        rootView?.findViewById<TextView>(R.id.filter_device_name_tv)?.setText("${getString(R.string.all)}")
    }

    override fun setStartDate(startDate: String) {
        rootView?.findViewById<TextView>(R.id.filter_start_date_text)?.setText(startDate)
    }

    override fun setStartDateToDefault() {
        // Restores the date format placeholder when no start date is set.
        rootView?.findViewById<TextView>(R.id.filter_start_date_text)?.setText("${getString(R.string.mmddyyyy)}")
    }
    override fun setEndDate(endDate: String) {
        rootView?.findViewById<TextView>(R.id.filter_end_date_text)?.setText(endDate)
    }

    override fun setEndDateToDefault() {
        rootView?.findViewById<TextView>(R.id.filter_end_date_text)?.setText("${getString(R.string.mmddyyyy)}")
    }


    /**
     * Builds the category list and ends the busy state started in getNotificationFilterData.
     */
    override fun onCategoryLoadSuccess(categories: MutableList<Notifications.Category>?) {
        EspressoIdling.decrement()
        hideProgressDialog()
        val rv: RecyclerView? = rootView?.findViewById(R.id.notifications_filter_categories_rv);
        val dividerItemDecoration = DividerItemDecorator(ContextCompat.getDrawable(rv?.context!!,R.drawable.divider)!!)
        rv?.addItemDecoration(dividerItemDecoration);
        rv?.setHasFixedSize(true);
        rv?.layoutManager = LinearLayoutManager(activity);
        // A "View All" entry with id -1 is prepended. If categories is null the safe call skips
        // this, and the adapter receives null.
        categories?.add(0, Notifications.Category(-1, "View All") );

        val onItemClickListener = object: NotificationFilterCategoryListAdapter.OnItemClickListener {
            override fun onItemClick(item: Notifications.Category?) {
                // The tapped item may be null and is stored as given.
                newNotificationFilter.category = item;
                categoryListAdapter?.updateSelectedCategory(newNotificationFilter.category)
                presenter.checkIfViewUpdateRequired(currentNotificationFilter, newNotificationFilter)
            }
        }

        // The adapter starts with the baseline category, then is immediately switched to the
        // working copy's category. The two differ after a clear or after returning from a
        // sub-screen.
        categoryListAdapter = NotificationFilterCategoryListAdapter(categories, currentNotificationFilter?.category, onItemClickListener)
        rv?.adapter = categoryListAdapter
        categoryListAdapter?.updateSelectedCategory(newNotificationFilter.category)
    }


    /**
     * A failed category load closes the whole screen instead of showing a partial filter.
     */
    override fun onCategoryLoadFailure() {
        EspressoIdling.decrement()
        hideProgressDialog()
        showToast(R.string.notifications_filter_category_load_failed_txt)
        activity?.finish()
    }

    override fun hideClearFilters() {
        rootView?.findViewById<LinearLayout>(R.id.notification_clear_filter_ll)?.visibility = View.GONE
    }

    override fun showClearFilters() {
        rootView?.findViewById<LinearLayout>(R.id.notification_clear_filter_ll)?.visibility = View.VISIBLE
    }

    /**
     * invalidateOptionsMenu makes onPrepareOptionsMenu run again with the updated flag.
     */
    override fun hideApply() {
        isApplyEnabled = false
        activity?.invalidateOptionsMenu()
    }

    override fun showApply() {
        isApplyEnabled = true
        activity?.invalidateOptionsMenu()
    }

    /**
     * The list is stored even when null or empty, but the region list and device-type row are only
     * set up when there is at least one device.
     */
    override fun onDevicesLoadSuccess(devices: MutableList<Notifications.Device>?) {
        this.mDevices = devices
        if (devices != null && !devices.isEmpty()) {
            setupRegionListView(devices)
            setupDeviceTypeListView(devices)
        }
    }

    /**
     * Only a toast is shown here; mDevices keeps its earlier value and the progress dialog is not
     * touched.
     */
    override fun onDevicesLoadFailure() {
        showToast(R.string.notifications_filter_devices_load_failed_txt)
    }

    /**
     * Hides the device section, the region header, list and description, and the device-type row,
     * each only if present in the inflated view.
     */
    override fun hideDedicatedOnlyFilters(){
        rootView?.findViewById<View>(R.id.notifications_device_filter_section)?.visibility = View.GONE

        rootView?.findViewById<TextView>(R.id.notifications_filter_region_header_tv)?.visibility = View.GONE
        rootView?.findViewById<RecyclerView>(R.id.notifications_filter_region_rv)?.visibility = View.GONE
        rootView?.findViewById<TextView>(R.id.notifications_filter_region_desc_tv)?.visibility = View.GONE
        rootView?.
                findViewById<LinearLayout>(R.id.notification_deviceType_ll)?.visibility = View.GONE
    }

}
