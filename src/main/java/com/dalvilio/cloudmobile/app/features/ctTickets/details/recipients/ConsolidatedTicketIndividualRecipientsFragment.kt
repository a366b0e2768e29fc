/*
 * Lets the user pick individual recipients for a consolidated ticket and either return the choice
 * to the calling activity or save it on the ticket. onCreate reads the ticket, the preselected
 * recipients and the update flag from the arguments, builds the presenter on a repository and data
 * manager, and starts loading contacts. Results come back through the view callbacks: loaded
 * contacts fill mRecipientList, and search results replace the adapter. Check changes edit
 * mRecipientToBeAddedList, which each adapter shares. Every presenter request raises the
 * EspressoIdling counter, and the matching success or failure callback lowers it.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details.recipients

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.dashboard.DividerItemDecorator
import com.dalvilio.cloudmobile.app.data.datamanager.ConsolidatedTicketDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils

class ConsolidatedTicketIndividualRecipientsFragment : BaseFragment(), ConsolidatedTicketRecipientsFragmentView {

    /**
     * Created in onCreate, so the search watcher and every later callback can rely on it.
     */
    private lateinit var mPresenter: ConsolidatedTicketRecipientsFragmentPresenterImpl
    private var mRootView: View? = null
    lateinit var recyclerView: RecyclerView
    lateinit var view_line: View
    private lateinit var  actionSave : MenuItem
    private lateinit var  actionSaveDisabled : MenuItem
    /**
     * Full loaded list; filtering always searches this rather than the last filtered result.
     */
    private var mRecipientList : MutableList<ConsolidatedTickets.Recipient> = ArrayList()
    private var mTicketDetails : ConsolidatedTickets.TicketDetails? = null
    private var mTicketIsUpdate: Boolean = false
    /**
     * Current selection, replaced in onCreate by the argument list and handed to every adapter so
     * checked rows and the submitted list stay in step.
     */
    private var mRecipientToBeAddedList : MutableList<ConsolidatedTickets.Recipient> = ArrayList()
    private var mRecipientListAdapter : ConsolidatedTicketRecipientListAdapter? = null

    companion object {

        @JvmStatic
        fun newInstance(ticketDetails: ConsolidatedTickets.TicketDetails,
                        mRecipientToBeAddedList: ArrayList<ConsolidatedTickets.Recipient>,
                        isUpdate : Boolean) =

            ConsolidatedTicketIndividualRecipientsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(TICKET_DETAILS,  ticketDetails)
                    putParcelableArrayList(RECIPIENTS_TO_ADD, mRecipientToBeAddedList)
                    putBoolean(TICKET_IS_UPDATE, isUpdate)
                }
            }

        val TAG: String = ConsolidatedTicketIndividualRecipientsFragment::class.java.canonicalName

        const val RECIPIENTS_TO_ADD = "com.dalvilio.cloudmobile.RECIPIENTS_TO_ADD"
        const val TICKET_DETAILS = "com.dalvilio.cloudmobile.TICKET_DETAILS"
        const val TICKET_IS_UPDATE = "com.dalvilio.cloudmobile.TICKET_IS_UPDATE"

    }

    /**
     * Hides the list and divider; getAdapter makes them visible again.
     */
    override fun clearFunction() {
        recyclerView.visibility = View.GONE
        view_line.visibility = View.GONE

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts hidden; setUserVisibleHint refreshes the rows once the fragment is shown.
        userVisibleHint = false

        arguments?.let {
            mTicketDetails = it.getParcelable(TICKET_DETAILS)
            mRecipientToBeAddedList = it.getParcelableArrayList<ConsolidatedTickets.Recipient>(
                RECIPIENTS_TO_ADD)
            mTicketIsUpdate = it.getBoolean(TICKET_IS_UPDATE)
        }

        setHasOptionsMenu(true)

        val remoteRepository = ConsolidatedTicketRepositoryImpl(activity)
        val dataManager = ConsolidatedTicketDataManagerImpl(activity, remoteRepository)
        mPresenter = ConsolidatedTicketRecipientsFragmentPresenterImpl(this, dataManager)

        // Runs before onCreateView, so the result may arrive while mRecipientListAdapter is still
        // null; the ?. call then skips the adapter, but mRecipientList is still filled.
        getRecipients()
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Drops items added by others so only the save pair from this menu resource remains.
        menu.clear()
        menuInflater.inflate(R.menu.menu_ct_ticket_recipient_save, menu)
        super.onCreateOptionsMenu(menu, menuInflater)

        actionSave = menu.findItem(R.id.action_save)
        actionSaveDisabled = menu.findItem(R.id.action_save_disabled)

        var str = actionSaveDisabled.title
        val spanString = SpannableString(str)
        val colorDisabled = resources.getColor(R.color.disabled_color)
        // Tints the whole title of the disabled save item with disabled_color.
        spanString.setSpan(ForegroundColorSpan(colorDisabled), 0, spanString.length, 0)
        actionSaveDisabled.title = spanString

        // With preselected recipients, save starts disabled until onItemCheck reports a change.
        if(mRecipientToBeAddedList.size > 0){
            actionSave.isVisible = false
            actionSaveDisabled.isVisible = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.layout_ct_ticket_recipient_dialog, container, false)
        mRootView = view

        val searchTxt = view.findViewById<EditText>(R.id.recipients_search_et)
        searchTxt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke filters the complete list through the presenter.
                mPresenter.filterRecipientsLocally(s.toString(), mRecipientList)
            }
        })

        recyclerView = view.findViewById(R.id.ticket_recipients_list_view) as RecyclerView
        view_line = view.findViewById(R.id.view_line) as View
        // Throws if the divider drawable cannot be loaded.
        val dividerDrawable  = ContextCompat.getDrawable(activity, R.drawable.divider)!!
        val dividerItemDecoration = DividerItemDecorator(dividerDrawable)
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.setHasFixedSize(true)

        val layoutManager  = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager


        // Starts empty; loaded contacts arrive later through updateData.
        mRecipientListAdapter = getAdapter(ArrayList())
        recyclerView.adapter = mRecipientListAdapter

        return view
    }

    /**
     * Sorts the given list in place and wraps it in a new adapter bound to the shared selection
     * list and the dedicated-account flag.
     */
    private fun getAdapter(recipients: ArrayList<ConsolidatedTickets.Recipient>): ConsolidatedTicketRecipientListAdapter {

        recyclerView.visibility = View.VISIBLE
        view_line.visibility = View.VISIBLE

        if (recipients.size > 1) {
            recipients.sortBy { ConsolidatedTicketUtils.recipientSelector(it) }
        }
        // sortWith is stable, so recipients the primary comparator ranks equal keep the
        // recipientSelector order from the previous sort; e.g. for A, B and C with only C primary,
        // the result is C, A, B.
        recipients.sortWith(ConsolidatedTicketUtils.getRecipientSortWithPrimaryComparator())

        val application = activity.application as RackspaceCloudApplication
        val isDedicatedAccount = application.isDedicatedUser(application.currentAccount)

        val adapter = ConsolidatedTicketRecipientListAdapter(recipients,
            mRecipientToBeAddedList, isDedicatedAccount, object : ConsolidatedTicketRecipientListAdapter.OnItemCheckListener {
                // Any check change enables save; contains and remove use equals, so a recipient is
                // never listed twice and unchecking removes the first equal entry.
                override fun onItemCheck(isChecked: Boolean, recipientDetails: ConsolidatedTickets.Recipient) {
                    actionSave.isVisible = true
                    actionSaveDisabled.isVisible = false
                    if (isChecked) {
                        if (!mRecipientToBeAddedList.contains(recipientDetails))
                            mRecipientToBeAddedList.add(recipientDetails)
                    } else {
                        mRecipientToBeAddedList.remove(recipientDetails)
                    }
                }
            }
        )

        return adapter
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaches the view from the presenter when the fragment is destroyed.
        mPresenter.onDetach()
    }

    override fun onGetRecipientsFailure() {
        // Balances the increment made in getRecipients.
        EspressoIdling.decrement()

        hideProgressDialog()

        Toast.makeText(activity, resources.getString(R.string.ct_ticket_recipients_load_error_txt), Toast.LENGTH_SHORT).show()
    }

    private fun getRecipients() {
        EspressoIdling.increment()

        showProgressDialog()

        // Throws if the arguments carried no ticket details.
        mPresenter.getRecipients(mTicketDetails!!)
    }

    override fun onGetRecipientsSuccess(recipientDetails: ConsolidatedTickets.Contacts) {
        EspressoIdling.decrement()

        hideProgressDialog()

        // The contact list is used as mutable because the ticket's own recipients are appended to
        // it below.
        val recipients = recipientDetails.contacts as MutableList<ConsolidatedTickets.Recipient>
        (activity.application as RackspaceCloudApplication).setCTAccountContacts(recipientDetails.contacts)
        // Recipients already on the ticket stay selectable even if they are no longer account contacts
        for (recipientTBA in mTicketDetails!!.recipients!!) {
            // Equality decides the merge; e.g. contacts A, C and ticket recipients A, B give A, C,
            // B.
            if (!recipients.contains(recipientTBA)) {
                recipients.add(recipientTBA!!)
            }
        }

        mRecipientList.addAll(recipients)
        mRecipientListAdapter?.updateData(recipients)
    }


    /**
     * Group callbacks do nothing here; this fragment shows only individual recipients.
     */
    override fun onGetRecipientGroupSuccess(groups: ConsolidatedTickets.ContactGroups) {

    }

    override fun onGetRecipientGroupFailure() {
    }

    override fun showFilteredRecipients(filteredRecipients: ArrayList<ConsolidatedTickets.Recipient>) {
        // Filtered results get a fresh adapter, which sorts them and keeps checks because it
        // shares mRecipientToBeAddedList.
        mRootView?.apply {
            findViewById<RecyclerView>(R.id.ticket_recipients_list_view)?.apply {
                adapter = getAdapter(filteredRecipients)
            }
        }
    }

    override fun showFilteredRecipientGroup(groups: ArrayList<ConsolidatedTickets.Group>) {
    }

    override fun showNoRecipientsToast() {
        EspressoIdling.decrement()

        hideProgressDialog()

        Toast.makeText(activity, resources.getString(R.string.ct_ticket_no_recipients_found_error_txt), Toast.LENGTH_SHORT).show()
    }

    override fun showNoRecipientGroupToast() {
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if(isVisibleToUser){
            // Redraws rows so checks match the selection list when the fragment becomes visible.
            mRecipientListAdapter?.notifyDataSetChanged()
        }
    }

    override fun onUpdateRecipientsSuccess() {
        EspressoIdling.decrement()

        hideProgressDialog()

        // After a saved update, the full list is replaced by the saved selection before the result
        // is returned.
        mRecipientList.clear()
        mRecipientList.addAll(mRecipientToBeAddedList)

        val intent = Intent()
        // Returns the saved selection to the caller under the same extra key that
        // doSubmitRecipients uses.
        intent.putParcelableArrayListExtra("com.dalvilio.cloudmobile.TICKET_RECIPIENT_LIST", mRecipientToBeAddedList as ArrayList<ConsolidatedTickets.Recipient>)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    override fun onUpdateRecipientsFailure() {
        EspressoIdling.decrement()

        hideProgressDialog()

        Toast.makeText(activity, resources.getString(R.string.ct_ticket_recipients_update_error_txt), Toast.LENGTH_SHORT).show()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Save submits; any other item, such as up navigation, finishes the activity before super
        // handles it.
        return when (item?.itemId) {
            (R.id.action_save) -> {
                doSubmitRecipients()
                true
            }
            else -> {
                activity.finish()
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * In update mode, changes go to the server and the activity finishes only from
     * onUpdateRecipientsSuccess; otherwise the selection is returned at once with no request.
     */
    private fun doSubmitRecipients() {
        if (mTicketIsUpdate) {
            // List inequality is structural and order-sensitive: ticket A, B against selection B,
            // A counts as changed, while an equal list makes save do nothing.
            if (mRecipientToBeAddedList != mTicketDetails?.recipients!!) {
                val application = activity.application as RackspaceCloudApplication
                // Dedicated accounts may not save an empty recipient list; the toast is shown and
                // no request is made.
                if (application.isDedicatedUser(application.currentAccount)
                    && mRecipientToBeAddedList.isEmpty()) {
                    Toast.makeText(activity,
                        resources.getString(R.string.ct_ticket_recipients_update_cannot_remove_last_recipient_error_txt),
                        Toast.LENGTH_SHORT).show()
                } else {
                    // Decremented again by onUpdateRecipientsSuccess or onUpdateRecipientsFailure.
                    EspressoIdling.increment()
                    showProgressDialog()
                    mPresenter.updateRecipients(mRecipientToBeAddedList, mTicketDetails?.ticketId)
                }
            }
        } else {
            var intent = Intent()
            intent.putParcelableArrayListExtra("com.dalvilio.cloudmobile.TICKET_RECIPIENT_LIST", mRecipientToBeAddedList as ArrayList<ConsolidatedTickets.Recipient>)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }
}
