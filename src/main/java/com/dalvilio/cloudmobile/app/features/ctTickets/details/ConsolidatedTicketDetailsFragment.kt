/*
 * Builds the ticket details screen around a ticket id. onCreateView fills the header from a passed
 * ticket, if there is one, and every onResume fetches the full details and redraws from them. The
 * fetched details are shared state: the favourite toggle, attachment clicks and the update and
 * close screens all read mTicketDetails, so they do nothing, or send null, until a load has
 * succeeded. OK results from the update and close activities clear the application's cached
 * open-ticket list, and the reload comes from onResume running again. Each network call is wrapped
 * in an EspressoIdling increment and decrement, so UI tests wait for it.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details

import android.app.Activity
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.ctTickets.create.adapter.ConsolidatedTicketAttachmentListAdapter
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketConstants
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils
import java.io.File

/**
 * One ticket: its header (subject, id, status, severity, category, dates, recipients), the
 * favourite star, the options popup (add comment, close, devices) and the comments with their
 * attachments. The details are loaded from the ticket's id each time the screen shows.
 */
class ConsolidatedTicketDetailsFragment : BaseFragment(),
        ConsolidatedTicketAttachmentListAdapter.OnAttachmentClickListener {

    /**
     * Assigned in onCreateView. Callbacks touch views only after checking isAdded, so this is not
     * read once the fragment has left its activity.
     */
    lateinit var mRootView: View
    /**
     * After each load, only the status is replaced with the loaded one. When only an id was
     * passed, the ticket is built from the details, and the fields the details lack are left null.
     */
    var mTicket: ConsolidatedTickets.Ticket? = null
    var mTicketDetails: ConsolidatedTickets.TicketDetails? = null
    /**
     * The id sent to the service. It comes from the arguments, so it survives recreation even if
     * the ticket object was never passed.
     */
    private var mTicketId: String? = null

    companion object {
        const val TICKET = "com.dalvilio.cloudmobile.TICKET"
        const val TICKET_ID = "com.dalvilio.cloudmobile.TICKET_ID"
        /**
         * These codes tell apart the two activity results in onActivityResult. Both are handled
         * the same way.
         */
        private const val UPDATE_REQUEST_CODE = 6006
        private const val CLOSE_REQUEST_CODE = 7007

        @JvmStatic
        fun newInstance(ticket: ConsolidatedTickets.Ticket? = null, ticketId: String? = null): ConsolidatedTicketDetailsFragment {
            val fragment = ConsolidatedTicketDetailsFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(TICKET, ticket)
                // An explicit id wins over the ticket's own id. Example: ticket id "A" with
                // ticketId "B" stores "B"; the ticket alone stores "A"; if both are null, the
                // stored id is null.
                putString(TICKET_ID, ticketId ?: ticket?.ticketId)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTicket = arguments?.getParcelable(TICKET)
        mTicketId = arguments?.getString(TICKET_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.layout_ct_ticket_details, container, false)
        mRootView.findViewById<RecyclerView>(R.id.ticket_comments_list_view).layoutManager = LinearLayoutManager(activity)
        mRootView.findViewById<View>(R.id.ct_ticket_options_menu_view).setOnClickListener(ConsolidatedTicketOptionsClickListener(this))
        mRootView.findViewById<ImageView>(R.id.ticket_favorite_iv).setOnClickListener { toggleFavorite() }
        // Pre-fills the header so it is not blank while loading. When the screen is opened by id
        // only, these fields stay empty until the load finishes.
        mTicket?.let {
            mRootView.findViewById<TextView>(R.id.ticket_details_subject_tv).text = it.subject
            mRootView.findViewById<TextView>(R.id.ticket_details_id_tv).text = it.ticketId
            mRootView.findViewById<TextView>(R.id.ticket_details_status_tv).text = it.status
        }
        return mRootView
    }

    override fun onResume() {
        super.onResume()
        // Loading on every resume also refreshes the screen after the update or close activity
        // returns.
        loadTicketDetails()
    }

    private fun loadTicketDetails() {
        EspressoIdling.increment()
        ConsolidatedTicketsServiceUtils(activity).getTicketDetails(mTicketId, object : ConsolidatedTicketsServiceUtils.GetTicketDetailsCallbacks {
            override fun onSuccess(response: ConsolidatedTickets.TicketDetails) {
                EspressoIdling.decrement()
                // The response can arrive after the fragment has left its activity. The decrement
                // runs before this return, so the idling counter stays balanced either way.
                if (!isAdded) return
                mTicketDetails = response
                // copy keeps the fields of the passed ticket and swaps in only the loaded status.
                mTicket = mTicket?.copy(status = response.status) ?: ConsolidatedTickets.Ticket(response.ticketId,
                        response.accountId, response.subject, response.status, null, response.resources, response.modified, null, null, response.favorite)
                showTicketDetails(response)
            }

            override fun onFailure() {
                EspressoIdling.decrement()
                if (!isAdded) return
                Toast.makeText(activity, R.string.ct_ticket_details_load_error_txt, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showTicketDetails(details: ConsolidatedTickets.TicketDetails) {
        activity.actionBar?.title = details.ticketId
        mRootView.findViewById<TextView>(R.id.ticket_details_subject_tv).text = details.subject
        mRootView.findViewById<TextView>(R.id.ticket_details_id_tv).text = details.ticketId
        mRootView.findViewById<TextView>(R.id.ticket_details_status_tv).text = details.status
        // The pending indicator shows only for the one pending-customer status; every other status
        // hides it.
        mRootView.findViewById<View>(R.id.ticket_details_pending_indicator).visibility =
                if (details.status == ConsolidatedTicketConstants.CT_TICKET_STATUS_IN_PENDING_CUST) View.VISIBLE else View.GONE
        mRootView.findViewById<TextView>(R.id.ticket_details_severity_tv).text = details.severity
        mRootView.findViewById<TextView>(R.id.ticket_details_category_tv).text =
                listOfNotNull(details.category, details.subcategory).filter { it.isNotEmpty() }.joinToString(" / ")
        mRootView.findViewById<TextView>(R.id.ticket_details_created_tv).text =
                getString(R.string.ct_ticket_details_created_label_txt, ConsolidatedTicketUtils.formatDate(details.created) ?: "")
        mRootView.findViewById<TextView>(R.id.ticket_details_updated_tv).text =
                getString(R.string.ct_ticket_details_updated_label_txt, ConsolidatedTicketUtils.formatDate(details.modified) ?: "")
        mRootView.findViewById<TextView>(R.id.ticket_details_recipients_tv).text =
                if (details.recipients.isNullOrEmpty()) getString(R.string.ct_ticket_no_recipients_txt)
                else ConsolidatedTicketUtils.getTicketRecipientNames(details.recipients!!)
        showFavorite(details.favorite)
        mRootView.findViewById<RecyclerView>(R.id.ticket_comments_list_view).adapter =
                ConsolidatedTicketCommentsListAdapter(details.comments ?: arrayListOf(), this)
    }

    private fun showFavorite(isFav: Boolean) {
        mRootView.findViewById<ImageView>(R.id.ticket_favorite_iv).setImageResource(
                if (isFav) R.drawable.ic_ct_ticket_favorite else R.drawable.ic_ct_ticket_not_favorite)
    }

    private fun toggleFavorite() {
        // Before the first successful load there are no details, so tapping the star does nothing.
        val details = mTicketDetails ?: return
        EspressoIdling.increment()
        // Asks for the opposite of the current state. The state changes only on success, and then
        // to the value returned in isFav.
        ConsolidatedTicketsServiceUtils(activity).doTicketFavorite(!details.favorite, details.ticketId, object : ConsolidatedTicketsServiceUtils.TicketFavoriteCallbacks {
            override fun onSuccess(isFav: Boolean) {
                EspressoIdling.decrement()
                // The stored state is updated even if the fragment has been detached. Only the
                // view update is guarded by isAdded.
                details.favorite = isFav
                mTicket?.favorite = isFav
                if (isAdded) showFavorite(isFav)
            }

            override fun onFailure() {
                EspressoIdling.decrement()
                if (isAdded) Toast.makeText(activity, R.string.ct_ticket_favorite_error_txt, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun navigateToTicketUpdate() {
        val intent = Intent(activity, ConsolidatedTicketUpdateActivity::class.java)
        intent.putExtra(ConsolidatedTicketUpdateActivity.TICKET_DETAILS, mTicketDetails)
        // The result returns to onActivityResult under UPDATE_REQUEST_CODE. The extra holds
        // whatever details are loaded at this moment.
        startActivityForResult(intent, UPDATE_REQUEST_CODE)
    }

    fun showTicketCloseScreen() {
        val intent = Intent(activity, ConsolidatedTicketCloseActivity::class.java)
        intent.putExtra(ConsolidatedTicketCloseActivity.TICKET_DETAILS, mTicketDetails)
        startActivityForResult(intent, CLOSE_REQUEST_CODE)
    }

    /** Shows the fragment in this screen's place; Back returns here. */
    fun showFragment(fragment: Fragment, tag: String) {
        // Uses this fragment's id, which is the container it was added to, so the new fragment
        // takes this screen's place.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter, R.animator.fragment_exit)
                .replace(id, fragment, tag)
                .addToBackStack(null)
                .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Canceled or failed results from either activity leave the cached list as it is.
        if ((requestCode == UPDATE_REQUEST_CODE || requestCode == CLOSE_REQUEST_CODE) && resultCode == Activity.RESULT_OK) {
            // The ticket changed: the cached list no longer matches it. The details reload in
            // onResume.
            (activity.application as RackspaceCloudApplication).cTOpenTickets = null
        }
    }

    override fun onAttachmentClick(attachment: ConsolidatedTickets.Attachment) {
        // A click is ignored silently when no details are loaded yet or the attachment has no url.
        val ticketId = mTicketDetails?.ticketId ?: return
        val url = attachment.url ?: return
        Analytics.logEvent(activity?.application, "Tickets.Attachment Clicked")
        // A null filename is passed on as an empty string.
        ConsolidatedTicketsServiceUtils(activity).downloadAttachment(ticketId, attachment.filename ?: "", url,
                object : ConsolidatedTicketsServiceUtils.DownloadAttachmentCallbacks {
                    // The value returned here is treated as a local file path, not a web address.
                    override fun onSuccess(url: String) {
                        openAttachment(File(url))
                    }

                    override fun onFailure() {
                        if (isAdded) Toast.makeText(activity, R.string.ct_ticket_attachment_download_error_txt, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun openAttachment(file: File) {
        // Downloads can finish after the fragment is detached. With no activity, nothing is
        // opened.
        val context = activity ?: return
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider". getUriForFile throws IllegalArgumentException for a file outside that
        // provider's configured paths.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.ct_ticket_attachment_open_error_txt, Toast.LENGTH_SHORT).show()
        }
    }
}
