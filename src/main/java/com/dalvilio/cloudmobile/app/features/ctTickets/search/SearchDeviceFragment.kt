/*
 * Shows the devices of a consolidated ticket in a checkable, searchable, paged list and records
 * which ones are selected. onCreate reads the arguments, builds the presenter over a data manager
 * and repository, and starts the first load. The presenter answers through onGetDevicesSuccess,
 * onGetDevicesFailure, showFilteredDevices or showNoDevicesToast. Pages from plain loads pile up
 * in mDeviceList and search results in mFilteredDeviceList, both shown deduplicated, while ticks
 * are passed with mSelectedDevices to the presenter and switch which of the two done menu items is
 * visible. Pressing done either clears the filter's device or writes the selected devices back
 * into the ticket details, then pops the whole back stack.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import android.app.AlertDialog
import android.app.FragmentManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.dashboard.DividerItemDecorator
import com.dalvilio.cloudmobile.app.data.datamanager.ConsolidatedTicketDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Device
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Devices
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.RecyclerViewInfiniteScrollListener
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics

import kotlinx.android.synthetic.main.layout_ct_ticket_search_device.view.*

import org.jetbrains.anko.wrapContent

class SearchDeviceFragment : BaseFragment(),
    SearchDeviceFragmentView {

    lateinit var mPresenter: SearchDeviceFragmentPresenterImpl
    /**
     * Both done items are lateinit and set only in onCreateOptionsMenu; the item-check callback
     * switches their visibility, so a check that arrived before the menu existed would throw.
     */
    lateinit var actionDone:MenuItem
    lateinit var actionDoneDisabled:MenuItem
    /**
     * Refreshed on each item check to the ticket's current resources, or an empty list when it has
     * none; together with mSelectedDevices it decides which done item is shown.
     */
    var previousSelectedDevices: List<String>? = mutableListOf()

    // Nullable variables
    private var mActionbar: ActionBar? = null
    private var mTicketFilter: ConsolidatedTickets.TicketFilter? = null
    private var mTicketDetails: ConsolidatedTickets.TicketDetails? = null
    /**
     * Last page returned by the presenter; its _links.next decides in getDevices whether another
     * remote page is requested, and the scroll listener passes it back to ask for that page.
     */
    private var mDevices: Devices? = null
    private var mRootView: View? = null
    private var mDeviceListAdapter: SearchDeviceListAdapter? = null
    /**
     * False hides the search box and routes every load through the ticket-details or local-filter
     * path of getDevices; newInstance defaults it to true.
     */
    private var mIsDevicesEditable: Boolean = false

    // Non-null variables
    private var mDeviceList = mutableListOf<Device>()
    /**
     * Unlike mDeviceList, which keeps every unfiltered page appended, this holds only results of
     * the current search and is cleared on a new search or a blank search box.
     */
    private var mFilteredDeviceList = mutableListOf<Device>()
    /**
     * IDs of the devices chosen so far, seeded from the ticket's resources in onCreateView and
     * written back to the ticket details when done is pressed.
     */
    private var mSelectedDevices = mutableListOf<String>()
    /**
     * True from the start of getDevices until a success or failure callback; the scroll listener
     * hands it on as its loading state.
     */
    private var isLoading = false

    companion object {
        const val TICKET_FILTER = "rackspace.cloudmobile.TICKET_FILTER"
        const val CONSOLIDATED_TICKET_DEVICES_IS_EDITABLE =
            "rackspace.cloudmobile.CONSOLIDATED_TICKET_DEVICES_IS_EDITABLE"

        /**
         * isEditable defaults to true, so callers that omit it get the searchable, paged list.
         */
        @JvmStatic
        fun newInstance(
            ticketDetails: ConsolidatedTickets.TicketDetails?,
            ticketFilter: ConsolidatedTickets.TicketFilter?,
            isEditable: Boolean = true
        ): SearchDeviceFragment {
            val fragment = SearchDeviceFragment()
            val args = Bundle().apply {
                putParcelable("rackspace.cloudmobile.CONSOLIDATED_TICKET_DETAILS", ticketDetails)
                putParcelable(TICKET_FILTER, ticketFilter)
                putBoolean(CONSOLIDATED_TICKET_DEVICES_IS_EDITABLE, isEditable)
            }
            fragment.arguments = args
            return fragment
        }

        val TAG: String = SearchDeviceFragment::class.java.canonicalName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments leave the details and filter null and editing off.
        arguments?.apply {
            mTicketDetails =
                getParcelable("rackspace.cloudmobile.CONSOLIDATED_TICKET_DETAILS") as ConsolidatedTickets.TicketDetails?
            mTicketFilter = getParcelable(TICKET_FILTER) as ConsolidatedTickets.TicketFilter?
            mIsDevicesEditable =
                getBoolean(CONSOLIDATED_TICKET_DEVICES_IS_EDITABLE)
        }

        // The presenter is created here, before any view exists, because getDevices below already
        // calls it.
        mPresenter = SearchDeviceFragmentPresenterImpl(
            this, ConsolidatedTicketDataManagerImpl(
                activity,
                ConsolidatedTicketRepositoryImpl(activity)
            )
        )

        // First load with no page and a blank keyword: a non-editable list asks for the ticket's
        // own devices, an editable one asks the presenter for the first remote page.
        getDevices()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        with(menu) {
            // Clearing first removes any items already in the menu, leaving only those of
            // menu_done.
            clear()
            activity.menuInflater.inflate(R.menu.menu_done, menu)
            super.onCreateOptionsMenu(menu, activity.menuInflater)

            actionDone = findItem(R.id.action_done)
            actionDoneDisabled =findItem(R.id.action_done_disabled)

            // The disabled item keeps its title text but is recoloured with disabled_color over
            // its full length, from index 0 to the string's length.
            val mNewTitle = actionDoneDisabled.title
            val spanString = SpannableString(mNewTitle)
            spanString.setSpan(ForegroundColorSpan(resources.getColor(R.color.disabled_color)), 0, spanString.length, 0)
            actionDoneDisabled.setTitle(spanString)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mainView = inflater.inflate(R.layout.layout_ct_ticket_search_device, container, false)
        mRootView = mainView

        // Enable appbar back button and set title
        mActionbar = (activity as AppCompatActivity).supportActionBar
        // The home button gets a close icon here; onResume swaps it for a back arrow when a filter
        // is being edited.
        mActionbar?.title = resources.getString(R.string.ct_ticket_create_devices_dialog_title_txt)
        mActionbar?.setDisplayHomeAsUpEnabled(true)
        mActionbar?.setHomeButtonEnabled(true)
        mActionbar?.setHomeAsUpIndicator(R.drawable.ic_close_white)

        // Take part in the options menu
        setHasOptionsMenu(true)

        // Get search edit text view and on submit search keyboard button press take action
        mainView.devices_search_et.setOnEditorActionListener { v, actionId, event ->
            if (v?.text.isNullOrBlank().not()  && actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Old results are cleared first because onGetDevicesSuccess appends each filtered
                // page to this list.
                mFilteredDeviceList.clear()
                // With editing on, this asks the presenter for remote results; otherwise
                // getDevices filters the loaded pages locally.
                getDevices(null, v?.text.toString())
                return@setOnEditorActionListener true
            }

            // Blank text or any action other than search is left to the default handling.
            return@setOnEditorActionListener false
        }

        // This block of code is when search keyword is deleted then reload the old
        // list through adapter
        mainView.devices_search_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //When search keyword is deleted reload list by using adapter
                if (s.isNullOrBlank()) {
                    // The filtered list is emptied here, when the search box becomes blank, and
                    // when a new search is submitted. Until then each filtered result is appended to it.
                    mFilteredDeviceList.clear()
                    // Restores the unfiltered list; distinct() drops entries equal to earlier
                    // ones, since pages are appended without deduplication.
                    mDeviceListAdapter?.updateData(mDeviceList.distinct())
                }
            }
        })

        // Customize device list view divider
        val dividerItemDecoration = DividerItemDecorator(
            ContextCompat.getDrawable(
                mainView.ticket_devices_list_view.context,
                R.drawable.divider
            )!!
        )
        mainView.ticket_devices_list_view.addItemDecoration(dividerItemDecoration)

        //Layout manager for RecyclerView
        val layoutManager = LinearLayoutManager(activity)

        // Set view attributes
        mainView.ticket_devices_list_view.apply {
            // setHasFixedSize tells RecyclerView that item changes do not alter the list's own
            // size, so it can skip re-measuring it.
            setHasFixedSize(true)
            setLayoutManager(layoutManager)
        }

        // Start with the devices already attached to this ticket (if any)
        mTicketDetails?.resources?.let { mSelectedDevices.addAll(it) }

        // Starts empty; every list shown afterwards comes in through updateData.
        mDeviceListAdapter = SearchDeviceListAdapter(ArrayList(),
            mTicketDetails, mTicketFilter, mIsDevicesEditable,
            object :
                SearchDeviceListAdapter.OnItemCheckListener {
                override fun onItemCheck(isItemChecked: Boolean, device: Device) {
                    // The check is handed to the presenter along with the selected list and
                    // filter; the visibility checks below read mSelectedDevices after that call.
                    mPresenter.updateDevicesList(isItemChecked, device, mSelectedDevices, mTicketFilter)
                    previousSelectedDevices = mTicketDetails?.resources ?: emptyList()
                    // Net effect: when the ticket had no devices and none are selected, only the
                    // disabled done item shows; in every other case the enabled one shows. For
                    // example previous 0 and selected 1 skips this block and enables done.
                    if (previousSelectedDevices?.size!! <= 0 && mSelectedDevices.size <= 0) {
                        if (previousSelectedDevices?.size!! > 0 && mSelectedDevices.size == 0) {
                            actionDone.isVisible = true
                            actionDoneDisabled.isVisible =false
                            return
                        }
                        if (previousSelectedDevices?.size == 0 && mSelectedDevices.size == 0) {
                            actionDone.isVisible =false
                            actionDoneDisabled.isVisible =true
                            return
                        }
                        return
                    }
                    actionDone.isVisible =true
                    actionDoneDisabled.isVisible =false
                    return
                }
            })

        mainView.ticket_devices_list_view.adapter = mDeviceListAdapter

        /* Scroll listener requests more data when the end of the list
        comes into view and data is not currently being loaded  */
        mainView.ticket_devices_list_view.addOnScrollListener(object :
            RecyclerViewInfiniteScrollListener(layoutManager, 100) {
            // Called when more data is wanted: the current isLoading is passed on before the
            // request, the list is held at the first visible row, and the last page is sent so its
            // next link can be followed.
            override fun doLoadMoreData(firstVisibleItem: Int) {
                setCurrentlyLoading(isLoading)
                mainView.ticket_devices_list_view.scrollToPosition(firstVisibleItem)
                // When editing is off or the last page has no next link, getDevices reloads
                // through getDevicesForTicket instead of paging.
                getDevices(mDevices)
            }
        })

        // Hiding the box also means its listeners can never start a search on a read-only list.
        if(!mIsDevicesEditable){
            mainView.devices_search_et.visibility = View.GONE
        }

        return mainView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only without a filter is the home button turned off again on the way out.
        if (mTicketFilter == null) {
            mActionbar?.setDisplayHomeAsUpEnabled(false)
            mActionbar?.setHomeButtonEnabled(false)
        }
        mPresenter.onDetach()
    }

    override fun popBack() {
        fragmentManager.popBackStack()
    }

    override fun onGetDevicesSuccess(devices: Devices, isFiltered: Boolean) {
        // Each of the success, failure and no-devices callbacks decrements EspressoIdling once;
        // showFilteredDevices does not.
        EspressoIdling.decrement()
        isLoading = false
        mDevices = devices
        // A filtered page is appended to the search results, anything else to the full list; for
        // example two pages of 20 leave 40 entries in mDeviceList, shown after distinct().
        if (isFiltered) {
            mDevices?.resources?.let { mFilteredDeviceList.addAll(it) }
            mDeviceListAdapter?.updateData(mFilteredDeviceList.distinct())
        } else {
            mDevices?.resources?.let { mDeviceList.addAll(it) }
            mDeviceListAdapter?.updateData(mDeviceList.distinct())
        }
        hideProgressDialog();
    }

    override fun onGetDevicesFailure() {
        EspressoIdling.decrement()
        isLoading = false
        Toast.makeText(
            activity,
            resources.getString(R.string.ct_ticket_devices_load_error_txt),
            Toast.LENGTH_SHORT
        )
            .show()
        hideProgressDialog();
        // An editable list pops the whole back stack on failure, while a read-only one pops only
        // the top entry.
        if (mIsDevicesEditable) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            fragmentManager.popBackStack()
        }

    }

    /**
     * Shows the list as given, without touching mDeviceList, mFilteredDeviceList or the loading
     * flag.
     */
    override fun showFilteredDevices(filteredDevices: MutableList<Device>) {
        mDeviceListAdapter?.updateData(filteredDevices)
    }

    override fun showNoDevicesToast() {
        EspressoIdling.decrement()
        hideProgressDialog()
        Toast.makeText(
            activity,
            resources.getString(R.string.ct_ticket_devices_nothing_found_txt),
            Toast.LENGTH_SHORT
        )
            .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> {
                // In filter editing this item is titled select all by onPrepareOptionsMenu, and
                // pressing it clears the filter's device instead of saving a selection.
                if (mIsDevicesEditable && mTicketFilter != null) {
                    mTicketFilter?.device = null
                } else {
                    mTicketDetails?.resources = mSelectedDevices
                    // Analytics
                    var values = HashMap<String, String>()
                    // The value is the selected IDs joined with joinToString's default ", "
                    // separator, for example "a, b".
                    values.put(
                        "ticketDevice",
                        mSelectedDevices.joinToString()
                    )
                    Analytics.logEvent(
                        activity?.application,
                        "Tickets.Add New Device Selected",
                        values
                    )
                }
                // Both branches end by popping every entry off the back stack.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }

            android.R.id.home -> {
                //This is when we're in navigation mode and up button is tapped
                val app = activity.application as RackspaceCloudApplication
                val currentAccount = app.currentAccount
                // Only dedicated users whose permission equals device-admin, ignoring case, can be
                // stopped by the pop-up; everyone else leaves at once.
                if (app.isDedicatedUser(currentAccount) && app.permission
                        .equals(
                            "device-admin",
                            ignoreCase = true
                        )
                ) {
                    // Traced: a ticket with 0 devices and 2 selected leaves; 0 and 0 shows the
                    // pop-up; null details or a ticket that already has devices make size == 0
                    // false and leave.
                    if (mTicketDetails?.resources?.size == 0 && mSelectedDevices.size > 0) {
                        fragmentManager.popBackStack(
                            null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                        )
                    } else if (mTicketDetails?.resources?.size == 0 && mSelectedDevices.size <= 0) {
                        showPopUp()
                    } else {
                        fragmentManager.popBackStack(
                            null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                        )
                    }
                } else {
                    fragmentManager.popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                }
            }
        }
        // true is returned for every item, including ones matched by neither branch.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        if (mIsDevicesEditable && mTicketFilter != null && menu != null) {
            menu.findItem(R.id.action_done)
                ?.setTitle(getString(R.string.select_all))
        }
    }

    override fun onResume() {
        super.onResume()
        // Editing a filter swaps the close icon from onCreateView for a back arrow; otherwise the
        // title is set through the platform actionBar rather than mActionbar.
        if (mIsDevicesEditable && mTicketFilter != null) {
            mActionbar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_material)
        } else {
            activity?.actionBar?.title = getString(R.string.ct_filter_devices_title_txt)
        }
    }

    /**
     * Routes a load. If the list is not editable, or a page is given whose next link is null or
     * empty, a non-blank keyword filters the loaded devices locally and a blank one fetches the
     * ticket's devices. Otherwise, including the first load and search submits with device null,
     * the presenter fetches remotely with the keyword and page.
     */
    private fun getDevices(device: Devices? = null, searchKeyword: String = "") {
        showProgressDialog()
        // Set before the request and cleared only in onGetDevicesSuccess or onGetDevicesFailure.
        isLoading = true
        // Work on the loaded devices unless the list is editable and another page may exist
        if (!mIsDevicesEditable || (device != null && device._links?.next.isNullOrEmpty())) {
            if (searchKeyword.isNotBlank()) {
                // Searching here filters every page loaded so far, so the result is limited to
                // loaded devices.
                mPresenter.filterDevicesLocally(searchKeyword, Devices(mDeviceList.distinct(), mDevices?._links))
            } else {
                mPresenter.getDevicesForTicket(mTicketDetails)
            }
        } else {
            mPresenter.getDevices(searchKeyword, device)
        }
    }

    /**
     * Shown when a device admin tries to leave a ticket with no devices: OK only closes the
     * dialog, keeping the user on the list, while Cancel closes it and pops the whole back stack.
     */
    private fun showPopUp() {
        val viewDialog = LayoutInflater.from(activity).inflate(R.layout.select_device, null)
        val builder = AlertDialog.Builder(activity)
        builder.setView(viewDialog)

        val alertDialog = builder.create()
        val window = alertDialog.window!!
        // A transparent window background leaves only the custom layout's own shape visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val custom_font = Typeface.createFromAsset(activity.getAssets(), "SFProText-Semibold.ttf")
        val custom_font_14 = Typeface.createFromAsset(activity.getAssets(), "SFProText-Regular.ttf")
        viewDialog.findViewById<AppCompatTextView>(R.id.selectDevice).setTypeface(custom_font)
        viewDialog.findViewById<AppCompatTextView>(R.id.device_alert_message)
            .setTypeface(custom_font_14)
        viewDialog.findViewById<TextView>(R.id.cancelTv).setTypeface(custom_font_14)
        viewDialog.findViewById<TextView>(R.id.deviceOk).setTypeface(custom_font_14)
        viewDialog.findViewById<TextView>(R.id.deviceOk).setOnClickListener { alertDialog.dismiss() }
        viewDialog.findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            alertDialog.dismiss()
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        val layoutParams = alertDialog.window!!.attributes
        layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
        // Masking with the inverse of FLAG_DIM_BEHIND clears just that bit, so the screen behind
        // is not dimmed while other flags stay.
        layoutParams.flags = layoutParams.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        alertDialog.window!!.attributes = layoutParams
        val resources = activity.resources
        // 270dp is converted to pixels with the screen density, for example 540px at density 2.0;
        // the width is applied after show(), with the height wrapping the content.
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 270F,
            resources.displayMetrics
        )
        alertDialog.show()
        alertDialog.window!!.setLayout(px.toInt(), wrapContent)

    }
}
