/*
 * Lets the user pick an account from a searchable list, in one of two flows. A non-null ticket
 * filter means the search filter flow; a null filter means the create ticket flow. The presenter
 * is built in onCreate and loads the accounts right away, and the result comes back through
 * onGetAccountsSuccess or onGetAccountsFailure. Every keystroke re-filters the full loaded list,
 * and each filtered result gets a freshly sorted adapter. Picking an account either stores it in
 * the filter and goes back, or copies it into the ticket details and moves on to the product step.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import android.app.Fragment
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.dashboard.DividerItemDecorator
import com.dalvilio.cloudmobile.app.data.datamanager.ConsolidatedTicketDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.ctTickets.create.ConsolidatedTicketCreateActivity
import com.dalvilio.cloudmobile.app.features.ctTickets.create.ConsolidatedTicketCreateProductFragment
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Account
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Accounts
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketDetails
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketFilter
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity
import com.dalvilio.cloudmobile.widget.AppEditText

class SearchAccountFragment : BaseFragment(), SearchAccountFragmentView {

    private lateinit var mPresenter : SearchAccountFragmentPresenterImpl
    /**
     * Ticket being built in the create flow; its account, id and severities are filled in when an
     * account is chosen.
     */
    private var mTicketDetails : TicketDetails? = null
    /**
     * Non-null marks the search filter flow, and onResume branches on it; the chosen account, or
     * null for "select all", is written into it before going back.
     */
    private var mTicketFilter : TicketFilter? = null
    private var mRootView: View? = null
    /**
     * Full, unfiltered response; filtering always starts from this list, so deleting characters
     * widens the results again; null until the load succeeds.
     */
    private var mAccounts: Accounts? = null
    private lateinit var mAccountsListAdapter: SearchAccountListAdapter
    protected var mActionbar: ActionBar? = null

    companion object {
        private const val CONSOLIDATED_TICKET_DETAILS = "rackspace.cloudmobile.CONSOLIDATED_TICKET_DETAILS"
        const val TICKET_FILTER = "rackspace.cloudmobile.TICKET_FILTER"
        val TAG: String = SearchAccountFragment::class.java.canonicalName

        /**
         * Either argument may be null; they go into the arguments bundle so they are read back in
         * onCreate, also when the fragment is re-created.
         */
        @JvmStatic
        fun newInstance(ticketDetails: TicketDetails?, ticketFilter: TicketFilter?) : SearchAccountFragment {
            val fragment = SearchAccountFragment()
            val args = Bundle()
            args.putParcelable(CONSOLIDATED_TICKET_DETAILS, ticketDetails)
            args.putParcelable(TICKET_FILTER, ticketFilter)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mTicketDetails = arguments?.getParcelable(CONSOLIDATED_TICKET_DETAILS)
            mTicketFilter = arguments?.getParcelable(TICKET_FILTER)
        }
        val accountsDataLogic = ConsolidatedTicketRepositoryImpl(activity)
        val dataManager = ConsolidatedTicketDataManagerImpl(activity, accountsDataLogic)
        mPresenter = SearchAccountFragmentPresenterImpl(this, dataManager)
        // Loading starts in onCreate, so it runs once per fragment instance, not each time the
        // view is rebuilt.
        getAccounts()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.layout_search_account, container, false)
        val mSearchET = mRootView?.findViewById(R.id.accounts_search_et) as AppEditText
        mSearchET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Passes the whole current text, not just the changed range, so each call filters from
            // scratch.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mPresenter.filterAccounts(s.toString(), mAccounts?.accounts)
            }
        })
        val divider = ContextCompat.getDrawable(activity, R.drawable.divider)
        val mAccountsRecyclerView = mRootView?.findViewById(R.id.ticket_accounts_list_view) as RecyclerView
        // The divider drawable must exist, or the non-null assertion throws.
        mAccountsRecyclerView.addItemDecoration(DividerItemDecorator(divider!!))
        mAccountsRecyclerView.setHasFixedSize(true)
        val llm = LinearLayoutManager(activity)
        mAccountsRecyclerView.layoutManager = llm
        // Starts empty; the loaded accounts arrive later through updateData in
        // onGetAccountsSuccess.
        mAccountsListAdapter = getAdapter(arrayListOf())
        mAccountsRecyclerView.adapter = mAccountsListAdapter
        return mRootView
    }

    /**
     * Sorts the given list in place by accountSelector, which only happens with two or more items
     * because shorter lists are already ordered. A tap passes the account and the current filter
     * to the presenter.
     */
    private fun getAdapter(accounts: ArrayList<Account>): SearchAccountListAdapter {
        accounts.run {
            if (size > 1) {
                sortBy {
                    ConsolidatedTicketUtils.accountSelector(it)
                }
            }
        }
        return SearchAccountListAdapter(accounts, object : SearchAccountListAdapter.OnItemClickListener {
            override fun onItemClick(account: Account) {
                mPresenter.onAccountItemSelected(account, mTicketFilter)
            }
        })
    }

    /**
     * The idling counter is raised before the request, and both result callbacks lower it again,
     * so Espresso waits for the load.
     */
    private fun getAccounts() {
        EspressoIdling.increment()
        showProgressDialog()
        mPresenter.getAccounts()
    }

    /**
     * Replaces the content of frameLayout and adds the change to the back stack, so pressing back
     * returns to this account list; the same animations play on push and pop.
     */
    private fun showFragment(fragment: Fragment, tag: String) {
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter, R.animator.fragment_exit)
        transaction.replace(R.id.frameLayout, fragment, tag)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * The non-null assertion requires the create flow to have supplied ticket details; the
     * account's severities become the allowed choices for the new ticket.
     */
    override fun onAccountSelectedInCreateTicketFlow(account: Account) {
        Analytics.logEvent(activity?.application, "Tickets.Add New Account Selected")
        mTicketDetails?.account = account
        mTicketDetails?.accountId = account.id
        mTicketDetails?.allPossibleSeverities = account.severities
        showFragment(ConsolidatedTicketCreateProductFragment.newInstance(mTicketDetails!!, account), ConsolidatedTicketCreateProductFragment.TAG)
    }

    override fun onAccountSelectedInSearchFilterFlow(account: Account) {
        mTicketFilter?.account = account
        fragmentManager.popBackStack()
    }

    /**
     * Both the options menu item and the toolbar text view call this.
     */
    fun clearSelectedAccount() {
        mTicketFilter?.account = null
        fragmentManager.popBackStack()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears the menu first so only the filter apply menu is shown.
        menu?.clear()
        inflater?.inflate(R.menu.menu_filter_apply, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
            when (item?.itemId) {
                    // "Select all" clears the chosen account
                    R.id.action_apply -> {
                            clearSelectedAccount()
                            return true
                    }
                    else -> {
                            // Any other item, home/up included, leaves this screen before
                            // deferring to the default handling.
                            fragmentManager.popBackStack()
                            return super.onOptionsItemSelected(item)
                    }
            }
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // The apply item is retitled to read "select all".
        menu?.findItem(R.id.action_apply)?.title = getString(R.string.select_all)
    }

    override fun onResume() {
        super.onResume()
        // Search filter flow uses the action bar, create ticket flow uses the custom toolbar views
        if(mTicketFilter != null) {
            mActionbar = (activity as AppCompatActivity).supportActionBar
            val accountTitle = SpannableString(this.resources.getText(R.string.ct_ticket_create_select_account_txt))
            // Colours the whole title, from index 0 to its length.
            accountTitle.setSpan(ForegroundColorSpan(this.resources.getColor(R.color.primaryTextColor)), 0, accountTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mActionbar?.title = accountTitle
            mActionbar?.setDisplayHomeAsUpEnabled(true)
            mActionbar?.setHomeButtonEnabled(true)
            mActionbar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_material)
            // Enabled only in this branch, so the menu callbacks run only in the search filter
            // flow.
            setHasOptionsMenu(true)
        } else {
            // The presenter picks the title; the custom views are looked up with ?. so a host
            // without them just skips those steps.
            mPresenter.onUpdateTitle(mTicketDetails)
            activity.findViewById<TextView>(R.id.white_tool_bar_title)?.text = getString(R.string.accounts_)
            activity.findViewById<ImageView>(R.id.close_back_fragment_button)?.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back_material))
            activity.findViewById<TextView>(R.id.apply_filter_tv)?.text = getString(R.string.select_all)
            activity.findViewById<TextView>(R.id.apply_filter_tv)?.visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.apply_filter_tv)?.setOnClickListener {
                clearSelectedAccount()
            }
        }
    }

    /**
     * Lowers the idling counter that was raised in getAccounts.
     */
    override fun onGetAccountsSuccess(response: Accounts) {
        EspressoIdling.decrement()
        mAccounts = response
        // Copied into a mutable list for the adapter; the non-null assertion requires the response
        // to carry an accounts list.
        val accounts = mAccounts?.accounts?.toMutableList()
        mAccountsListAdapter.updateData(accounts!!)
        hideProgressDialog()
    }

    /**
     * On failure the screen is popped and a short toast explains why; the idling counter is still
     * lowered so tests do not hang.
     */
    override fun onGetAccountsFailure() {
        EspressoIdling.decrement()
        fragmentManager.popBackStack()
        Toast.makeText(activity, resources.getString(R.string.ct_ticket_accounts_load_error_txt), Toast.LENGTH_SHORT).show()
        hideProgressDialog()
    }

    /**
     * Assumes the host is ConsolidatedTicketCreateActivity; any other host makes the cast throw.
     */
    override fun onUpdateCreateTicketViewTitle() {
        (activity as ConsolidatedTicketCreateActivity).supportActionBar?.setTitle(resources.getString(R.string.ct_ticket_create_select_account_txt))
    }

    /**
     * Assumes the host is AccountRequiredFragmentActivity.
     */
    override fun onUpdateFilterViewTitle() {
        (activity as AccountRequiredFragmentActivity).supportActionBar?.setTitle(resources.getString(R.string.ct_ticket_create_select_account_txt))
    }

    /**
     * Installs a new adapter instead of updating the current one, so the filtered list is sorted
     * through getAdapter; if the root view is missing, the nullable cast makes this do nothing.
     */
    override fun onAccountsFilteredUpdateListview(accounts: java.util.ArrayList<Account>) {
        val mAccountsRecyclerView = mRootView?.findViewById(R.id.ticket_accounts_list_view) as RecyclerView?
        mAccountsRecyclerView?.adapter = getAdapter(accounts)
    }
}
