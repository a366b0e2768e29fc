/*
 * Binds ticket rows, and the placeholder row shown when there is nothing to list, for the feature
 * list base class. The status filter starts as the name of the TicketStatus passed to the
 * constructor, and setStatus can change or clear it. Each row compares this filter with its own
 * ticket's status to decide whether to show the label.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.base.BaseEmptyViewHolder
import com.dalvilio.cloudmobile.app.features.base.BaseFeatureListAdapter
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Ticket
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketConstants
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketConstants.TicketStatus
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils

/**
 * The tickets list: one row per ticket (subject, id, status, last comment, last change). The
 * status label is left out when the list is filtered by that same status.
 */
class ConsolidatedTicketListAdapter(val data: ArrayList<Ticket>, status: TicketStatus) :
        BaseFeatureListAdapter<Ticket>(Feature.CONSOLIDATED_TICKETING, data) {

    /**
     * Starts as the name of the TicketStatus constant passed in; after setStatus(null) the filter
     * matches no ticket that has a status.
     */
    private var mStatus: String? = status.name

    /** The status the list is filtered by; null for all statuses. */
    fun setStatus(status: String?) {
        mStatus = status
    }

    class ConsolidatedTicketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal fun bindData(ticket: Ticket, filterStatus: String?) {
            itemView.findViewById<TextView>(R.id.ticket_subject_tv).text = ticket.subject
            itemView.findViewById<TextView>(R.id.ticket_id_tv).text = ticket.ticketId
            itemView.findViewById<TextView>(R.id.ticket_last_comment_tv).text =
                    ConsolidatedTicketUtils.decodeString(ticket.lastComment?.text)
            val context = itemView.context
            // A missing date or modifier is filled with an empty string, so the format string
            // always gets both of its arguments.
            itemView.findViewById<TextView>(R.id.ticket_updated_tv).text = context.getString(
                    R.string.ct_ticket_list_updated_txt,
                    ConsolidatedTicketUtils.formatDate(ticket.modified) ?: "", ticket.modifiedBy?.name ?: "")
            val statusView = itemView.findViewById<TextView>(R.id.ticket_status_tv)
            statusView.text = ticket.status
            // Compared ignoring case, so a ticket whose status is Open loses its label when the
            // filter holds OPEN.
            statusView.visibility = if (ticket.status.equals(filterStatus, true)) View.GONE else View.VISIBLE
            // Unlike the label test, this is an exact, case-sensitive match against the
            // pending-customer constant.
            itemView.findViewById<View>(R.id.ticket_pending_indicator).visibility =
                    if (ticket.status == ConsolidatedTicketConstants.CT_TICKET_STATUS_IN_PENDING_CUST) View.VISIBLE else View.GONE
            // favorite is compared with true, so a null value counts as not a favourite.
            itemView.findViewById<View>(R.id.ticket_list_favorite_iv).visibility =
                    if (ticket.favorite == true) View.VISIBLE else View.GONE
        }
    }

    /**
     * Uses the three-argument bind, so the detail line is made visible with its extra text.
     */
    override fun populateEmptyViewHolder(viewHolder: RecyclerView.ViewHolder) {
        val context = viewHolder.itemView.context
        (viewHolder as BaseEmptyViewHolder).bindData(
                R.drawable.no_state,
                context.getString(R.string.ct_ticket_list_empty_txt),
                context.getString(R.string.ct_ticket_list_empty_detail_txt))
    }

    override fun populateViewHolder(viewHolder: RecyclerView.ViewHolder, dataItem: Ticket?) {
        // A null item leaves the row as it was.
        if (dataItem != null) {
            (viewHolder as ConsolidatedTicketViewHolder).bindData(dataItem, mStatus)
        }
    }
}
