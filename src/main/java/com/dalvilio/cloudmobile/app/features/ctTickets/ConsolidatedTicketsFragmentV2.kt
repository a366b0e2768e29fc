/*
 * Shows a single "open" tab of consolidated tickets with search, filter, swipe-to-refresh,
 * infinite paging, ticket creation and navigation to ticket details. The presenter fetches pages
 * remotely and calls back into onGetTicketSuccess or onGetTicketFailure. The results and their
 * paging links are cached on the application object in cTOpenTickets, and the current filter is
 * cached in ctTicketFilters. Both caches outlive this fragment, so onResume can redraw from the
 * cache without a network call. Each remote request increments EspressoIdling, and each callback
 * decrements it.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Pair
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.datamanager.ConsolidatedTicketDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFeatureFragment
import com.dalvilio.cloudmobile.app.features.base.BaseFeatureListAdapter
import com.dalvilio.cloudmobile.app.features.base.BaseFeatureTab
import com.dalvilio.cloudmobile.app.features.base.BaseFilterActivity
import com.dalvilio.cloudmobile.app.features.ctTickets.create.ConsolidatedTicketCreateActivity
import com.dalvilio.cloudmobile.app.features.ctTickets.details.ConsolidatedTicketDetailsFragment
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Ticket
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.InfiniteListPagination
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketConstants.TicketStatus
import com.dalvilio.cloudmobile.authentication.MainActivity

import kotlin.jvm.JvmStatic

import org.jetbrains.anko.wrapContent

/**
 * The fragment acts as the presenter's view and as the adapter's click listener, so the
 * presenter's results and list taps all arrive here.
 */
class ConsolidatedTicketsFragmentV2 :
        BaseFeatureFragment(),
        ConsolidatedTicketFragmentView, BaseFeatureListAdapter.ItemClickListener<Ticket> {

    /**
     * Adapter for the one open tab; initializeAdapter creates it with an empty list, and it is
     * refilled through replaceData.
     */
    private lateinit var mCTOpenListAdapter: ConsolidatedTicketListAdapter

    /**
     * Tab wrapping the adapter; it owns the swipe-refresh and infinite-pagination listeners set in
     * initializeAdapter.
     */
    private lateinit var mCTOpenTab: BaseFeatureTab<ConsolidatedTickets.Ticket>

    /**
     * Created in onCreate and detached in onDestroy; every remote load goes through it.
     */
    private lateinit var mPresenter: ConsolidatedTicketFragmentPresenterImpl

    /**
     * Filter sent with every request; read from the application cache in onCreate and written back
     * in onPause and after the filter screen returns.
     */
    private lateinit var mCurrentFilterObject: ConsolidatedTickets.TicketFilter

    /**
     * Working list that the adapter shows; success callbacks either replace its contents or append
     * a page to it.
     */
    private var ctOpenTickets: ArrayList<Ticket>? = ArrayList()

    /**
     * Request codes let onActivityResult tell a returning create screen from a returning filter
     * screen.
     */
    private val START_CREATE_ACTIVITY_FOR_RESULT_REQUEST_CODE = 4003
    private val START_FILTER_ACTIVITY_FOR_RESULT_REQUEST_CODE = 3004
    companion object {
        /**
         * Attaches an empty argument Bundle, so onCreate's arguments lookup finds no
         * "PassedTicket" and no details screen opens.
         */
        @JvmStatic
        fun newInstance(): ConsolidatedTicketsFragmentV2 {
            val fragment = ConsolidatedTicketsFragmentV2()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logEvent(activity?.application, "Tickets.Displayed")

        // The data manager is built with the current activity and a repository for that activity,
        // then handed to the presenter with this fragment as its view.
        val dataManager = ConsolidatedTicketDataManagerImpl(
                activity,
                ConsolidatedTicketRepositoryImpl(activity)
        )

        mPresenter = ConsolidatedTicketFragmentPresenterImpl(this,dataManager)

        // A filter saved by an earlier instance wins; otherwise a default TicketFilter is used.
        if (((activity.applicationContext) as RackspaceCloudApplication).ctTicketFilters != null) {
            mCurrentFilterObject = ((activity.applicationContext) as RackspaceCloudApplication).ctTicketFilters
        } else {
            mCurrentFilterObject = ConsolidatedTickets.TicketFilter()
        }

        // When asked to view pending tickets, drop the cached list and filter by that status
        if (isViewPendingTicket()) {
            ((activity.applicationContext) as RackspaceCloudApplication).cTOpenTickets = null
            // Nulling the cache makes doLoadTickets in onResume go to the network instead of
            // showing the unfiltered cached list.
            mCurrentFilterObject.status = "Pending Customer"
        }

        // When a ticket id is passed in, the details screen opens at once with only the id and no
        // Ticket object.
        if (arguments.getString("PassedTicket") != null) {
            startTicketDetailsFragment(null, arguments.getString("PassedTicket"))
        }
    }

    override fun onDestroy() {
        mPresenter.onDetach()
        super.onDestroy()
    }

    /**
     * Saves the filter so the next instance restores it.
     */
    override fun onPause() {

        super.onPause()
        ((activity.applicationContext) as RackspaceCloudApplication).ctTicketFilters = mCurrentFilterObject

        if (isViewPendingTicket()) {
            // Clearing the intent flag stops a later onCreate from forcing the "Pending Customer"
            // filter and dropping the cache again.
            activity.intent.putExtra(MainActivity.PARAM_VIEW_PENDING_TICKET, false)
        }
    }

    /**
     * Toolbar, search bar and filter view are rebuilt on every resume, and then tickets are shown
     * from the cache or fetched.
     */
    override fun onResume() {

        super.onResume()
        buildToolbar()
        showFeatureSearchBar()
        getFeatureFilterView()?.visibility = View.VISIBLE
        setupFilterView()

        // Load ticket data for listing
        doLoadTickets()
    }

    /**
     * Pagination is reset before leaving, so the list scroll state starts fresh when the user
     * comes back.
     */
    override fun onItemClick(dataSet: List<Ticket>, position: Int) {
        // Clear the infinite pagination
        mCTOpenTab.infiniteListPagination.reset()
        startTicketDetailsFragment(dataSet[position] as Ticket)
    }

    override fun initializeAdapter() {
        mCTOpenListAdapter = ConsolidatedTicketListAdapter(ArrayList(), TicketStatus.OPEN)
        mCTOpenListAdapter.setStatus(TicketStatus.OPEN.name)
        mCTOpenListAdapter.setItemClickListener(this)
        val openTabTitleStr: String = resources.getString(TicketStatus.OPEN.statusName)

        mCTOpenTab = BaseFeatureTab(openTabTitleStr, mCTOpenListAdapter)

        // Refresh empties the working list first and then fetches the first page with the current
        // filter.
        mCTOpenTab.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                ctOpenTickets?.clear()
                showProgressDialog()
                doLoadTicketsFromRemote()
            }
        })

        // The next page URL comes from the links cached with the last success. When there is no
        // next link, doLoadTicketsFromRemote sends no request.
        mCTOpenTab.setInfiniteListPaginationListener(object : InfiniteListPagination.InfiniteListPaginationListener {
            override fun onLoadMoreData() {
                showProgressDialog()

                val ctTicketsAndPageInfo: Pair<ArrayList<Ticket>, ConsolidatedTickets.Links?>? = ((activity.applicationContext) as RackspaceCloudApplication).cTOpenTickets
                val links: ConsolidatedTickets.Links? = ctTicketsAndPageInfo?.second
                val nextLinkUrl :String ? = links?.next
                doLoadTicketsFromRemote(true, nextLinkUrl)
            }
        })

        addFeatureTab(mCTOpenTab)
    }
    /**
     * Replaces the tickets container with the details fragment and adds it to the back stack, so
     * Back returns to this list.
     */
    override fun startTicketDetailsFragment(ticket: Ticket?, ticketId: String?) {

        val fm = fragmentManager
        val ft = fm.beginTransaction()
        ft.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter, R.animator.fragment_exit)
        ft.replace(R.id.ct_ticketsFragmentContainer, ConsolidatedTicketDetailsFragment.newInstance(ticket, ticketId))
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * The add button opens ticket creation unless the account is read-only. It is read-only for a
     * dedicated user whose permission is "observer" in any case, or when isCloudObserver is true.
     */
    private fun buildToolbar() {

        val actionBar = activity.actionBar
        actionBar?.setTitle("Tickets")
        activity?.findViewById<TextView>(R.id.menu_add)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.menu_add)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val app:RackspaceCloudApplication = activity.application as RackspaceCloudApplication
                if (app.isDedicatedUser(app.currentAccount) && app.permission.equals("observer", ignoreCase = true)) {
                    showPermissionsAlert()
                } else if (app.isCloudObserver){
                    showPermissionsAlert()

                } else {
                    navigateToCreateTicket()
                }
            }
        })
    }

    /**
     * Builds a custom alert on a transparent background with bundled fonts, centred and with the
     * behind-dim flag cleared.
     */
    private fun showPermissionsAlert() {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.observer_role, null)
        val dialogBox = AlertDialog.Builder(activity)
        dialogBox.setView(dialogView)
        val alertDialog = dialogBox.create()
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val semiBold = Typeface.createFromAsset(activity.assets, "SFProText-Semibold.ttf")
        val regular = Typeface.createFromAsset(activity.assets, "SFProText-Regular.ttf")
        dialogView.findViewById<AppCompatTextView>(R.id.permissions_tv).typeface = semiBold
        dialogView.findViewById<AppCompatTextView>(R.id.alert_message_tv).typeface = regular
        dialogView.findViewById<TextView>(R.id.ok_button).typeface = regular
        dialogView.findViewById<TextView>(R.id.ok_button).setOnClickListener { alertDialog.dismiss() }
        val dialogWindow = alertDialog.window!!
        val windowManagerLayoutParams = dialogWindow.attributes
        windowManagerLayoutParams.gravity = Gravity.CENTER
        // Bitwise and with the inverted flag clears only FLAG_DIM_BEHIND and keeps the other
        // window flags.
        windowManagerLayoutParams.flags = windowManagerLayoutParams.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        dialogWindow.attributes = windowManagerLayoutParams
        // Converts 270 dp to pixels for the screen density, for example 810 px at a density of
        // 3.0.
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270f, activity.resources.displayMetrics).toInt()
        alertDialog.show()
        val window = alertDialog.window
        // The width is applied after show(), because the dialog window sets its own layout when it
        // is shown.
        window!!.setLayout(width, wrapContent)
    }

    private fun navigateToCreateTicket() {
        // Create Ticket
        val allIntent = Intent(activity, ConsolidatedTicketCreateActivity::class.java)
        // Only a RESULT_OK reply for this request code triggers a reload in onActivityResult.
        startActivityForResult(allIntent, START_CREATE_ACTIVITY_FOR_RESULT_REQUEST_CODE)
        Analytics.logEvent(activity?.application, "Tickets.Add New Clicked")

    }

    /**
     * Expands the search view at once, restores any saved text filter into it and wires submit and
     * cancel.
     */
    override fun setupSearchbar() {
        val searchView = getFeatureSearchView()
        searchView.isActivated = true
        searchView.queryHint =  activity.getString(R.string.ct_ticket_search_hint_txt)
        searchView.onActionViewExpanded()
        searchView.clearFocus()

        if (!mCurrentFilterObject.text.isNullOrEmpty()) {
            searchView.setQuery(mCurrentFilterObject.text, false)
            getCancelSearchFilterButton().visibility = View.VISIBLE
        }
        // One listener object implements both the platform and the AppCompat query-listener
        // interfaces.
        searchView.setOnQueryTextListener(object : android.widget.SearchView.OnQueryTextListener,
                SearchView.OnQueryTextListener {
            // Typing does nothing; only a submitted query changes the filter and hits the network.
            override fun onQueryTextChange(newText: String): Boolean = false
            override fun onQueryTextSubmit(query: String): Boolean {
                mCurrentFilterObject.text = query
                Analytics.logEvent(activity?.application, "Tickets.Filter By Text")
                showProgressDialog()
                doLoadTicketsFromRemote()
                return false
            }
        })

        searchView.setOnQueryTextFocusChangeListener(View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Focusing the search field shows the cancel button.
                view.findViewById<TextView>(R.id.cancel_search_filter_button)?.visibility = View.VISIBLE
            }
        })

        getCancelSearchFilterButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                clearSearchViewAndKeyboard()
            }
        })
    }

    /**
     * Avoids a network call when no text filter was active. Otherwise it drops the text filter and
     * reloads from the server, then empties and hides the search UI.
     */
    private fun clearSearchViewAndKeyboard() {
        if (mCurrentFilterObject.text.isNullOrEmpty()) {
            // If search view was not being used do not call the api again. Just load the local data
            doLoadTickets()
        } else {
            mCurrentFilterObject.text = null
            showProgressDialog()
            doLoadTicketsFromRemote()
        }
        val searchView = getFeatureSearchView()
        searchView.clearFocus()
        searchView.setQuery("", false)
        activity.findViewById<TextView>(R.id.cancel_search_filter_button)?.visibility = View.GONE

    }


    /**
     * The presenter compares the filter against the open-tab title to choose the highlighted or
     * plain filter icon.
     */
    private fun setupFilterView() {
        val hasActiveFilter: Boolean = mPresenter.determineIfThereIsAFilterInFilterObject(
                mCurrentFilterObject, getString(R.string.ct_ticket_open_tab_title_txt))
        val filterIconImgRsrc = if (hasActiveFilter)
            R.drawable.ic_filter_icon_label
        else
            R.drawable.ic_search_filter

        var filterText = getString(R.string.viewing_type_tickets, mCurrentFilterObject.status)
        // A null status means no status filter, so the "all" caption replaces the status-specific
        // text.
        if (mCurrentFilterObject.status == null) {
            filterText = getString(R.string.ct_ticket_filter_viewing_type_all_txt)
        }

        getFeatureFilterTextView()?.text = filterText
        getFeatureFilterBtn()?.setCompoundDrawablesWithIntrinsicBounds(filterIconImgRsrc, 0, 0, 0)
        getFeatureFilterBtn()?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Analytics.logEvent(activity?.application, "Tickets.Filters Viewed")
                val intent = Intent(activity, BaseFilterActivity::class.java)
                // The filter screen gets the current filter and returns an edited one under the
                // same extra key.
                intent.putExtra("com.dalvilio.cloudmobile.TICKET_FILTER", mCurrentFilterObject)
                startActivityForResult(intent, START_FILTER_ACTIVITY_FOR_RESULT_REQUEST_CODE)
            }
        })
    }

    /**
     * Shows the cached list of the Pair (tickets, links) when one exists; otherwise it fetches
     * from the network.
     */
    private fun doLoadTickets() {
        if(((activity.applicationContext) as RackspaceCloudApplication).cTOpenTickets != null) {
            ctOpenTickets = ((activity.applicationContext) as RackspaceCloudApplication).cTOpenTickets.first
            mCTOpenListAdapter.setStatus(mCurrentFilterObject.status)
            mCTOpenListAdapter.replaceData(ctOpenTickets!!)
        } else {
            handleApiResponseDelay()
        }
    }

    /**
     * Dedicated accounts wait 16000 ms on the main thread before fetching; other accounts fetch
     * immediately.
     */
    private fun handleApiResponseDelay(){
        showProgressDialog()
        val app:RackspaceCloudApplication = activity.application as RackspaceCloudApplication
        if (app.isDedicatedUser(app.currentAccount)) {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    for (i in 0..1) {
                        doLoadTicketsFromRemote()
                    }
                }
            }, 16000)
        }
        else{
            doLoadTicketsFromRemote()
        }
    }
    /**
     * Defaults mean a first-page load with no URL. A pagination call goes ahead only with a
     * non-blank next URL, so paging stops at the last page without touching EspressoIdling.
     */
    private fun doLoadTicketsFromRemote(isPagination: Boolean = false,url: String? =null) {

        if (isPagination && !url.isNullOrBlank() || !isPagination ) {
            EspressoIdling.increment()
            mPresenter.doLoadTickets(mCurrentFilterObject,isPagination,url)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == START_FILTER_ACTIVITY_FOR_RESULT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned filter replaces the current one and the application cache before
                // the list is reloaded from the first page.
                mCurrentFilterObject = data?.extras?.get("com.dalvilio.cloudmobile.TICKET_FILTER") as ConsolidatedTickets.TicketFilter
                ((activity?.applicationContext) as RackspaceCloudApplication?)?.ctTicketFilters = mCurrentFilterObject
                showProgressDialog()
                doLoadTicketsFromRemote()
            }
        } else if (requestCode == START_CREATE_ACTIVITY_FOR_RESULT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A ticket was created, so the list is fetched again through the same
                // account-dependent delay as a cold load.
                showProgressDialog()
                handleApiResponseDelay()
            }
        }
    }

    /**
     * Counters and spinners are settled before the activity check, so a callback after detach
     * still balances EspressoIdling.
     */
    override fun onGetTicketSuccess(response: ConsolidatedTickets.TicketList, isPagination: Boolean) {
        Analytics.logEvent(activity?.application, "Tickets.Loading Success")

        EspressoIdling.decrement()
        hideSwipeRefresh()
        hideProgressDialog()
        if (activity == null) {
            return
        }
        if(isPagination){
            // A page is appended only if the list does not already hold every ticket in it. For
            // example, a page of A,B on a list holding A,B is skipped. A null tickets list makes
            // the comparison false, and nothing is added.
            if(response.tickets?.let { ctOpenTickets?.containsAll(it) } == false) {
                ctOpenTickets?.addAll(response.tickets)
            }
        }else {
            ctOpenTickets?.clear()
            ctOpenTickets?.addAll(response.tickets as List<Ticket>)
        }
        // The merged list is cached with the newest links, so the next onLoadMoreData reads the
        // following page URL.
        val ctTicketsAndPageInfo = Pair<ArrayList<Ticket>?, ConsolidatedTickets.Links?>(ctOpenTickets, response._links)
        ((activity.applicationContext) as RackspaceCloudApplication).cTOpenTickets = ctTicketsAndPageInfo
        mCTOpenListAdapter.setStatus(mCurrentFilterObject.status)
        ctOpenTickets?.let {
            mCTOpenListAdapter.replaceData(it)
        }
    }


    override fun resetInfinitePagination() {
        mCTOpenTab.infiniteListPagination.reset()
    }

    /**
     * The decrement happens even when the fragment is detached; the toast and swipe reset happen
     * only while it is still added.
     */
    override fun onGetTicketFailure() {
        Analytics.logEvent(activity?.application, "Tickets.Loading Failed")
        EspressoIdling.decrement()
        hideProgressDialog()
        if (this.isAdded) {
            hideSwipeRefresh()
            Toast.makeText(activity, this.resources.getString(R.string.ct_ticket_tickets_load_error_txt), Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * True only when the launching intent asks for pending tickets; a missing intent counts as
     * false.
     */
    private fun isViewPendingTicket(): Boolean {
        return activity.intent?.getBooleanExtra(MainActivity.PARAM_VIEW_PENDING_TICKET, false) ?: false
    }


}
