/*
 * Shows ticket attachments in a RecyclerView in one of two modes, fixed when the adapter is built.
 * With the primary constructor, rows come from mData, a map from attachment UUID to file name, in
 * the order kept by mKeys, and each row's remove icon passes its UUID to the cancel listener. With
 * the secondary constructor, a non-null attachment list drives both the count and the binding,
 * tapping a row opens that attachment, and the remove icon is hidden. remove, replaceData and
 * updateData change mData and mKeys together and then redraw the whole list.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

class ConsolidatedTicketAttachmentListAdapter(
    var mData: LinkedHashMap<String, String>,
    val mKeys: ArrayList<String>,
    val onClickListener: OnCancelClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null keeps the adapter in editable mode; only the secondary constructor sets it, so the mode
     * never changes afterwards.
     */
    private var mAttachmentData: List<ConsolidatedTickets.Attachment>? = null
    private var onAttachmentClickListener: OnAttachmentClickListener? = null

    constructor(mActualData: List<ConsolidatedTickets.Attachment>?, mData: LinkedHashMap<String, String>,
                mKeys: ArrayList<String>, onClickListener: OnCancelClickListener,
                onAttachmentClick: OnAttachmentClickListener):
            this(mData, mKeys, onClickListener) {
        this.mAttachmentData = mActualData
        this.onAttachmentClickListener = onAttachmentClick
    }

    override fun getItemCount(): Int {
        // In editable mode the count comes from mData while binding indexes mKeys, so both must
        // hold the same keys.
        return mAttachmentData?.size ?: mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getValue throws if a key in mKeys is missing from mData.
        if (mAttachmentData == null) {
            (holder as AttachmentsItemViewHolder).bindData(mData.getValue(mKeys[position]), mKeys[position])
        } else {
            (holder as AttachmentsItemViewHolder).bindData(mAttachmentData!![position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val parentContext = parent.context
        val inflater = LayoutInflater.from(parentContext)

        val contactsView = inflater.inflate(R.layout.layout_ct_ticket_attachment_item, parent, false)

        // Return a new holder instance
        return AttachmentsItemViewHolder(contactsView)
    }

    inner class AttachmentsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val attachmentName = itemView.findViewById<TextView>(R.id.attachment_filename_tv)
        val attachmentCancel = itemView.findViewById<ImageView>(R.id.attachment_remove_iv)

        fun bindData(fileName: String?, attachmentInfoUUID: String) {
            attachmentName.text = fileName
            attachmentCancel.visibility = View.VISIBLE
            attachmentCancel.setOnClickListener {
                onClickListener.onCancelClick(attachmentInfoUUID)
            }
        }

        fun bindData(attachment: ConsolidatedTickets.Attachment) {
            attachmentName.text = Constants.decodeUrl(attachment.filename)
            itemView.setOnClickListener {
                onAttachmentClickListener?.onAttachmentClick(attachment)
            }
            // Hides the remove icon so existing attachments offer only the open action.
            attachmentCancel.visibility = View.GONE
        }
    }

    /**
     * Removes the UUID from both collections so the count and the key order stay matched.
     */
    fun remove(attachmentUUID: String) {
        mData.remove(attachmentUUID)
        mKeys.remove(attachmentUUID)
        notifyDataSetChanged()
    }

    /**
     * Merges rather than replaces: keys already present keep their name and none are dropped, e.g.
     * mData {a=x} with newData {a=y, b=z} becomes {a=x, b=z} and mKeys [a, b].
     */
    fun replaceData(newData: LinkedHashMap<String, String>) {
        newData.forEach {
            if (!mData.containsKey(it.key)) {
                mData[it.key] = it.value
            }
            if (!mKeys.contains(it.key)) {
                mKeys.add(it.key)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Overwrites the name for a known UUID in place; a new UUID is appended to the end of the
     * order.
     */
    fun updateData(attachmentInfoUUID: String, fileName: String) {
        mData[attachmentInfoUUID] = fileName
        if (!mKeys.contains(attachmentInfoUUID)) {
            mKeys.add(attachmentInfoUUID)
        }
        notifyDataSetChanged()
    }

    interface OnCancelClickListener {
        fun onCancelClick(attachmentInfoUUID: String)
    }

    interface OnAttachmentClickListener {
        fun onAttachmentClick(attachment: ConsolidatedTickets.Attachment)
    }
}
