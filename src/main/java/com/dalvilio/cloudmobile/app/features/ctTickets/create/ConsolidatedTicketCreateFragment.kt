/*
 * Drives ticket creation around a single TicketDetails object. The step rows open other screens
 * through showFragment or showWarningDialogAndShowFragment, and the issue-details activity returns
 * a whole replacement object through onActivityResult. updateViews redraws the rows from the
 * current object on every resume and after that result. isStarted decides whether leaving needs a
 * discard prompt, and isComplete gates doSubmitTicket, which sends the details and finishes the
 * activity with RESULT_OK on success.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils

/**
 * The root of the create-ticket flow: one row per step (category, account and product, issue
 * details) showing what has been chosen, and the submit button. The steps' screens write into
 * mTicketDetails, which this screen shows again when it comes back.
 */
class ConsolidatedTicketCreateFragment : BaseFragment() {

    /**
     * Starts empty, and onActivityResult replaces the whole object instead of merging into it.
     */
    var mTicketDetails: ConsolidatedTickets.TicketDetails = ConsolidatedTickets.TicketDetails()
    private var mRootView: View? = null

    companion object {
        /**
         * Request code for the issue-details activity; onActivityResult accepts only results that
         * carry it.
         */
        const val ISSUE_DETAILS_REQUEST_CODE = 2002
        val TAG: String = ConsolidatedTicketCreateFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(): ConsolidatedTicketCreateFragment = ConsolidatedTicketCreateFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_ct_ticket_create, container, false)
        mRootView = view
        view.findViewById<View>(R.id.ct_ticket_create_category_ll).setOnClickListener(CategoryButtonClickListener(this))
        view.findViewById<View>(R.id.ct_ticket_create_account_ll).setOnClickListener(AccountButtonClickListener(this))
        view.findViewById<View>(R.id.ct_ticket_create_issue_details_ll).setOnClickListener(IssueDetailsClickListener(this))
        view.findViewById<View>(R.id.ct_ticket_create_submit_btn).setOnClickListener(SubmitTicketClickListener(this))
        return view
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.ct_ticket_create_title_txt)
        updateViews()
    }

    private fun updateViews() {
        // Does nothing when no view has been created.
        val view = mRootView ?: return
        val details = mTicketDetails
        view.findViewById<TextView>(R.id.ct_ticket_create_category_tv).text =
                if (details.category.isNullOrEmpty()) getString(R.string.ct_ticket_create_select_category_txt) else details.category
        // Three cases: no account shows the prompt, an account without a subcategory shows its
        // name, and both show as name / subcategory, for example Prod / Servers.
        view.findViewById<TextView>(R.id.ct_ticket_create_account_tv).text = when {
            details.account == null -> getString(R.string.ct_ticket_create_select_account_txt)
            details.subcategory.isNullOrEmpty() -> details.account?.name
            else -> "${details.account?.name} / ${details.subcategory}"
        }
        view.findViewById<TextView>(R.id.ct_ticket_create_issue_details_tv).text =
                if (details.subject.isNullOrEmpty()) getString(R.string.ct_ticket_create_issue_details_txt) else details.subject
        val devices = view.findViewById<TextView>(R.id.ct_ticket_create_devices_tv)
        // Hidden when there are no resources; otherwise their ids are joined with joinToString's
        // default comma-and-space separator, for example 123, 456.
        devices.visibility = if (details.resources.isNullOrEmpty()) View.GONE else View.VISIBLE
        devices.text = details.resources?.joinToString { ConsolidatedTicketUtils.getResourceId(it).toString() }
    }

    /**
     * Any one of category, account id or subject counts as started; comments or resources alone do
     * not.
     */
    private fun isStarted(): Boolean = !mTicketDetails.category.isNullOrEmpty()
            || !mTicketDetails.accountId.isNullOrEmpty()
            || !mTicketDetails.subject.isNullOrEmpty()

    /**
     * The subject and the first comment must hold non-whitespace text, while the other fields need
     * only be non-empty, so a subject of three spaces fails. The !! is reached only after the
     * comments list has been checked as non-empty, because && stops at the first false.
     */
    private fun isComplete(): Boolean = !mTicketDetails.category.isNullOrEmpty()
            && !mTicketDetails.accountId.isNullOrEmpty()
            && !mTicketDetails.subcategory.isNullOrEmpty()
            && !mTicketDetails.subject.isNullOrBlank()
            && !mTicketDetails.comments.isNullOrEmpty()
            && !mTicketDetails.comments!![0].text.isNullOrBlank()

    fun showFragment(fragment: Fragment, tag: String) {
        // Replaces the contents of frameLayout and records the change on the back stack, so Back
        // returns here and onResume redraws the rows.
        fragmentManager.beginTransaction().apply {
            setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter, R.animator.fragment_exit)
            replace(R.id.frameLayout, fragment, tag)
            addToBackStack(null)
            commit()
        }
    }

    /** Changing an earlier step clears the later ones, so the user confirms first. */
    fun showWarningDialogAndShowFragment(fragment: Fragment, tag: String) {
        AlertDialog.Builder(activity)
                .setTitle(R.string.ct_ticket_create_warning_title_txt)
                .setMessage(R.string.ct_ticket_create_warning_message_txt)
                .setPositiveButton(R.string.ct_ticket_create_continue_btn_txt) { _, _ -> showFragment(fragment, tag) }
                .setNegativeButton(R.string.global_dialog_cancel_btn_txt, WarningDialogClickListener)
                .show()
    }

    /** Leaving a started ticket asks first; an untouched one just closes. */
    fun showDiscardDialog() {
        if (!isStarted()) {
            // Nothing has been entered, so the activity closes at once without a dialog.
            activity.finish()
            return
        }
        AlertDialog.Builder(activity)
                .setTitle(R.string.ct_ticket_create_discard_title_txt)
                .setMessage(R.string.ct_ticket_create_discard_message_txt)
                .setPositiveButton(R.string.ct_ticket_create_discard_btn_txt) { _, _ -> activity.finish() }
                .setNegativeButton(R.string.global_dialog_cancel_btn_txt, DiscardDialogClickListener)
                .show()
    }

    fun doSubmitTicket() {
        // An incomplete ticket is never sent; only a toast explains why.
        if (!isComplete()) {
            Toast.makeText(activity, R.string.ct_ticket_create_missing_fields_txt, Toast.LENGTH_SHORT).show()
            return
        }
        // Each callback decrements once before its early return, so the idling counter stays
        // balanced.
        EspressoIdling.increment()
        ConsolidatedTicketsServiceUtils(activity).addTicket(mTicketDetails, object : ConsolidatedTicketsServiceUtils.AddTicketCallbacks {
            override fun onSuccess(ticketId: String) {
                EspressoIdling.decrement()
                // Logged before the activity check, so the event is recorded even when the
                // fragment has gone, and it is passed a null application in that case.
                Analytics.logEvent(activity?.application, "Tickets.Add New Success")
                // The fragment may have been detached while the request ran; then no toast or
                // result is given.
                val host = activity ?: return
                Toast.makeText(host, host.getString(R.string.ct_ticket_create_success_txt, ticketId), Toast.LENGTH_SHORT).show()
                // RESULT_OK tells the screen that opened this activity that a ticket was created.
                host.setResult(Activity.RESULT_OK)
                host.finish()
            }

            override fun onFailure(errorMessage: String?) {
                EspressoIdling.decrement()
                Analytics.logEvent(activity?.application, "Tickets.Add New Failed")
                val host = activity ?: return
                // The server's message is shown when there is one, otherwise the generic error
                // text; the screen stays open so the user can try again.
                Toast.makeText(host, errorMessage ?: host.getString(R.string.ct_ticket_create_error_txt), Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or other results are ignored, and the current details stay as they are.
        if (requestCode == ISSUE_DETAILS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A missing extra keeps the old details, and updateViews still runs below.
            data?.getParcelableExtra<ConsolidatedTickets.TicketDetails>(ConsolidatedTicketCreateIssueDetailsActivity.NEW_TICKET_DETAILS)?.let {
                mTicketDetails = it
            }
            updateViews()
        }
    }
}
