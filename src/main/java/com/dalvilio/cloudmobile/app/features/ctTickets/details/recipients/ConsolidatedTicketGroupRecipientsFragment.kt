/*
 * Lets the user pick recipient groups for a consolidated ticket and turns the checked groups into
 * one recipient list. onCreate reads the ticket, starting recipients and update flag from the
 * arguments, builds the presenter and asks it for groups; the presenter answers through the view
 * callbacks below, which fill or filter the list. The adapter's check callback edits
 * mRecipientToBeAddedList, using mCheckedGroups and mInitialRecipients to decide which contacts
 * must stay. On save, the list is either sent to the presenter as an update or handed back to the
 * calling activity. Each request pairs EspressoIdling.increment and showProgressDialog with a
 * decrement and hide in the callback that ends it.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details.recipients

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.dashboard.DividerItemDecorator
import com.dalvilio.cloudmobile.app.data.datamanager.ConsolidatedTicketDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.ContactGroups
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Contacts
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Group
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Recipient
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketDetails
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils

/**
 * Implements the view side of the presenter, so every override here is called back by
 * ConsolidatedTicketRecipientsFragmentPresenterImpl.
 */
class ConsolidatedTicketGroupRecipientsFragment() : BaseFragment(), ConsolidatedTicketRecipientsFragmentView {

    lateinit var mRecipientGroupListAdapter: ConsolidatedTicketRecipientGroupListAdapter
    lateinit var mPresenter: ConsolidatedTicketRecipientsFragmentPresenterImpl
    private var mTicketDetails: TicketDetails? = null
    /**
     * Full group list from the last successful load; searching always filters this list, not
     * whatever the adapter currently shows.
     */
    private var mRecipientGroupList: ArrayList<Group> = ArrayList()
    /**
     * Working recipient list, replaced in onCreate by the list from the arguments; this is what
     * save submits or returns.
     */
    private var mRecipientToBeAddedList: MutableList<Recipient> = ArrayList()
    /**
     * Snapshot of the starting recipients; unchecking a group never removes a contact that is in
     * here.
     */
    private var mInitialRecipients: List<Recipient> = ArrayList()
    /**
     * Groups currently checked, kept so that unchecking one group does not remove contacts another
     * checked group still supplies.
     */
    private val mCheckedGroups: MutableList<Group> = ArrayList()
    private var mTicketIsUpdate: Boolean = false
    private var mRootView: View? = null

    private fun doSubmitRecipients() {
        if (mTicketIsUpdate) {
            // List equality compares element by element in order, so an unchanged list sends no
            // request.
            if (mRecipientToBeAddedList != mTicketDetails?.recipients!!) {
                EspressoIdling.increment()
                showProgressDialog()
                mPresenter.updateRecipients(mRecipientToBeAddedList, mTicketDetails?.ticketId)
            }
        } else {
            // For a new ticket nothing is sent; the list goes back to the caller under the same
            // extra key that onUpdateRecipientsSuccess uses.
            activity.setResult(Activity.RESULT_OK,
                    Intent().putParcelableArrayListExtra("com.dalvilio.cloudmobile.TICKET_RECIPIENT_LIST", mRecipientToBeAddedList as ArrayList<Recipient>))
            activity.finish()
        }
    }

    private fun getAdapter(recipientGroups: ArrayList<Group>): ConsolidatedTicketRecipientGroupListAdapter {
        // Sorts the passed list in place, so the filtered lists from the presenter are sorted the
        // same way as the full list.
        recipientGroups.sortBy { ConsolidatedTicketUtils.recipientGroupSelector(it) }
        return ConsolidatedTicketRecipientGroupListAdapter(activity.application,
                recipientGroups, object : ConsolidatedTicketRecipientGroupListAdapter.OnItemCheckListener {
            override fun onItemCheck(isChecked: Boolean, group: Group) {
                if (isChecked) {
                    // Only the group's contacts not yet in the list are appended.
                    if (!mCheckedGroups.contains(group)) mCheckedGroups.add(group)
                    // For example, with contacts [A, B] and a list of [B, C], only A is appended,
                    // giving [B, C, A].
                    if (!mRecipientToBeAddedList.containsAll(group.contacts))
                        mRecipientToBeAddedList.addAll(group.contacts.filterNot { mRecipientToBeAddedList.contains(it) })
                } else {
                    mCheckedGroups.remove(group)
                    // For example, with initial [A], another checked group holding [B] and an
                    // unchecked group of [A, B, C], only C is removed.
                    val stillNeeded = mInitialRecipients + mCheckedGroups.flatMap { it.contacts }
                    mRecipientToBeAddedList.removeAll(group.contacts.filterNot { stillNeeded.contains(it) })
                }
            }
        })
    }

    private fun getRecipientGroups() {
        EspressoIdling.increment()
        showProgressDialog()
        // Requires mTicketDetails to be set, which holds only when the arguments came from
        // newInstance.
        mPresenter.getRecipientGroups(mTicketDetails!!)
    }

    override fun clearFunction() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mTicketDetails = it.getParcelable(TICKET_DETAILS)
            mRecipientToBeAddedList = it.getParcelableArrayList(RECIPIENTS_TO_ADD)
            // Copied so later edits to the working list leave this snapshot unchanged.
            mInitialRecipients = ArrayList(mRecipientToBeAddedList)
            mTicketIsUpdate = it.getBoolean(TICKET_IS_UPDATE)
        }

        setHasOptionsMenu(true)
        val provider =
                ConsolidatedTicketDataManagerImpl(activity, ConsolidatedTicketRepositoryImpl(activity))
        mPresenter = ConsolidatedTicketRecipientsFragmentPresenterImpl(this, provider)
        // The load starts here, before any view exists; the result arrives later through
        // onGetRecipientGroupSuccess or a failure callback.
        getRecipientGroups()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val mainView = inflater.inflate(R.layout.layout_ct_recipient_group, container, false)
        mRootView = mainView

        val recipientGroupSearchEditText: EditText = mainView.findViewById(R.id.recipient_group_search_et)
        recipientGroupSearchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                // Each keystroke filters the full list; the presenter answers through
                // showFilteredRecipientGroup or showNoRecipientGroupToast.
                mPresenter.filterRecipientGroupsLocally(s.toString(), mRecipientGroupList)
            }

        })

        val recipientGroupListView: RecyclerView = mainView.findViewById(R.id.ticket_recipient_group_list_view)
        val dividerItemDecoration =
                DividerItemDecorator(ContextCompat.getDrawable(activity, R.drawable.divider)!!)
        recipientGroupListView.addItemDecoration(dividerItemDecoration)
        recipientGroupListView.setHasFixedSize(true)
        val layoutManager =
                LinearLayoutManager(activity)

        recipientGroupListView.layoutManager = layoutManager
        // Starts empty and is filled through updateData once the groups load.
        mRecipientGroupListAdapter = getAdapter(ArrayList())
        recipientGroupListView.adapter = mRecipientGroupListAdapter
        return mainView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so it stops calling back into this fragment.
        mPresenter.onDetach()
    }

    override fun onGetRecipientGroupFailure() {
        EspressoIdling.decrement()
        hideProgressDialog()
        Toast.makeText(activity,
                resources.getString(R.string.ct_ticket_recipients_group_load_error_txt), Toast.LENGTH_SHORT).show()
    }

    override fun onGetRecipientGroupSuccess(contactGroups: ContactGroups) {
        EspressoIdling.decrement()
        hideProgressDialog()
        // Replaces the full list that later searches filter against.
        mRecipientGroupList = contactGroups.contactGroups!!
        mRecipientGroupListAdapter.updateData(mRecipientGroupList as MutableList<Group>)
    }

    override fun onGetRecipientsFailure() {
    }

    override fun onGetRecipientsSuccess(recipients: Contacts) {
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_save -> {
                doSubmitRecipients()
                return true
            }
        }

        // Any item other than save, such as Home, finishes the activity before the default
        // handling runs.
        activity.finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onUpdateRecipientsFailure() {
        EspressoIdling.decrement()
        hideProgressDialog()
        Toast.makeText(activity, resources.getString(R.string.ct_ticket_recipients_update_error_txt), Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns the same list that was sent in the update, so the caller sees the saved recipients.
     */
    override fun onUpdateRecipientsSuccess() {
        EspressoIdling.decrement()
        hideProgressDialog()
        activity.setResult(Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra("com.dalvilio.cloudmobile.TICKET_RECIPIENT_LIST", mRecipientToBeAddedList as ArrayList<Recipient>))
        activity.finish()
    }

    override fun showFilteredRecipients(filteredRecipients: ArrayList<Recipient>) {

    }

    /**
     * Builds a fresh adapter over the filtered groups; its check callback edits the same recipient
     * list and checked groups as the first adapter, while mRecipientGroupListAdapter keeps
     * referring to the first one.
     */
    override fun showFilteredRecipientGroup(filteredRecipientGroups: ArrayList<Group>) {
        val recipientGroupListView =
                this.mRootView?.findViewById<RecyclerView>(R.id.ticket_recipient_group_list_view)
        recipientGroupListView?.run {
            adapter = getAdapter(filteredRecipientGroups)
        }
    }

    override fun showNoRecipientGroupToast() {
        // Decrements the idling counter and hides the progress dialog in the same way as the load
        // callbacks.
        EspressoIdling.decrement()
        hideProgressDialog()
        Toast.makeText(activity,
                resources.getString(R.string.ct_ticket_no_recipient_group_found_error_txt), Toast.LENGTH_SHORT).show()
    }

    override fun showNoRecipientsToast() {
    }

    companion object {
        val TAG: String = ConsolidatedTicketGroupRecipientsFragment::class.java.canonicalName
        const val TICKET_DETAILS = "com.dalvilio.cloudmobile.TICKET_DETAILS"
        const val RECIPIENTS_TO_ADD: String =
                "com.dalvilio.cloudmobile.RECIPIENTS_TO_ADD"
        const val TICKET_IS_UPDATE: String = "com.dalvilio.cloudmobile.TICKET_IS_UPDATE"


        /**
         * Builds the argument bundle that onCreate reads; isUpdate chooses between sending the
         * list on save and returning it as the activity result.
         */
        @JvmStatic
        fun newInstance(ticketDetails: TicketDetails, mRecipientToBeAddedList: ArrayList<Recipient>
                        , isUpdate: Boolean): ConsolidatedTicketGroupRecipientsFragment =
                ConsolidatedTicketGroupRecipientsFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(TICKET_DETAILS, ticketDetails)
                        putParcelableArrayList(RECIPIENTS_TO_ADD, mRecipientToBeAddedList)
                        putBoolean(TICKET_IS_UPDATE, isUpdate)
                    }

                }
    }
}
