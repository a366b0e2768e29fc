/*
 * Binds a ticket's comments into a RecyclerView, one row per comment. Each row shows an author
 * label, the formatted creation date, the comment text rendered as HTML and a nested list of that
 * comment's attachments. The adapter inflates the rows and CommentViewHolder.bind fills them. A
 * click on a nested attachment is forwarded to the listener given to this adapter, while cancel
 * clicks do nothing.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.ctTickets.create.adapter.ConsolidatedTicketAttachmentListAdapter
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationUtils

class ConsolidatedTicketCommentsListAdapter(
    val comments: List<ConsolidatedTickets.Comment>?,
    private val onAttachmentClickListener: ConsolidatedTicketAttachmentListAdapter.OnAttachmentClickListener
) :
    RecyclerView.Adapter<ConsolidatedTicketCommentsListAdapter.CommentViewHolder>() {
    override fun getItemCount(): Int {
        return comments!!.size
    }

    override fun onBindViewHolder(
        holder: CommentViewHolder,
        position: Int
    ) {
        // A null entry is not bound, so the recycled row keeps whatever it showed before.
        comments?.get(position)?.let { comment ->
            holder.bind(comment, onAttachmentClickListener)
        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CommentViewHolder {
        // Inflate the custom layout
        val contactView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_ct_ticket_comment_item, parent, false)

        // Return a new holder instance
        return CommentViewHolder(contactView)
    }

    /**
     * Holds one comment row; bind looks up each view by id on every call instead of caching the
     * views.
     */
    class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            comment: ConsolidatedTickets.Comment,
            onAttachmentClickListener: ConsolidatedTicketAttachmentListAdapter.OnAttachmentClickListener
        ) {
            // The author name fills the localized label format. A missing name is shown as
            // blank.
            itemView.findViewById<TextView>(R.id.comment_author_tv).text =
                (String
                    .format(itemView.context.resources.getString(R.string.ct_ticket_details_comment_from_label_txt),
                        comment.author?.name ?: ""))
            itemView.findViewById<TextView>(R.id.comment_created_tv).text =
                ConsolidatedTicketUtils.formatDate(comment.created)
            // The raw text passes through decodeString, then bbcode, then Html.fromHtml, so the
            // row shows the text after all three steps in that order.
            itemView.findViewById<TextView>(R.id.ticket_comment_tv).text =
                Html.fromHtml(NotificationUtils.bbcode(ConsolidatedTicketUtils.decodeString(
                    comment.text)))
            with(itemView.findViewById<RecyclerView>(R.id.attachments_list)) {
                if (comment.attachments!!.isNotEmpty()) {
                    // The nested adapter gets empty collections and a cancel listener that does
                    // nothing; only the attachment click is wired through.
                    val adapter = ConsolidatedTicketAttachmentListAdapter(comment.attachments,
                        linkedMapOf(),
                        arrayListOf(),
                        object : ConsolidatedTicketAttachmentListAdapter.OnCancelClickListener {
                            override fun onCancelClick(attachmentInfoUUID: String) {}
                        },
                        object :
                            ConsolidatedTicketAttachmentListAdapter.OnAttachmentClickListener {
                            override fun onAttachmentClick(attachment: ConsolidatedTickets.Attachment) {
                                // Forwards the clicked attachment to the listener passed to the
                                // outer adapter.
                                onAttachmentClickListener.onAttachmentClick(attachment)
                            }
                        }
                    )
                    // The layout manager and adapter are set on every bind, because the row may
                    // have been recycled from another comment.
                    itemView.findViewById<RecyclerView>(R.id.attachments_list)?.layoutManager =
                        LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false);
                    itemView.findViewById<RecyclerView>(R.id.attachments_list)?.adapter =
                        adapter

                } else {
                    // Clearing the adapter keeps a recycled row from showing the previous
                    // comment's attachments; a comment with an empty attachment list ends up here.
                    itemView.findViewById<RecyclerView>(R.id.attachments_list)?.adapter = null
                }
            }
        }
    }

}
