/*
 * Shows recipients as rows with a checkbox, a name, an email and a first role. Each row's checkbox
 * state is worked out at bind time. When mTempData is given, a row is checked if it matches an
 * entry there; without it, the box is hidden. In non-dedicated mode, Primary recipients are forced
 * checked and disabled, and recipients without an id are always disabled. The check listener is
 * cleared before each programmatic change and set again last, so changes made while binding don't
 * reach onItemCheck.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details.recipients

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils

class ConsolidatedTicketRecipientListAdapter(
        private val mData: MutableList<ConsolidatedTickets.Recipient>,
        private val mTempData: List<ConsolidatedTickets.Recipient>?,
        private val isDedicated: Boolean,
        private val onCheckListener: OnItemCheckListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The interface for attach events for this adapter
     */
    interface OnItemCheckListener {
        fun onItemCheck(isChecked: Boolean, recipient: ConsolidatedTickets.Recipient)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecipientsItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_ct_ticket_recipient_item,
                        parent,
                        false
                )
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RecipientsItemViewHolder).bindData(mData[position])
    }

    // Each position gets its own view type
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class RecipientsItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        private val recipientCb = itemView.findViewById<CheckBox>(R.id.recipient_checkbox)
        private val recipientName = itemView.findViewById<TextView>(R.id.recipient_name_tv)
        private val recipientEmail = itemView.findViewById<TextView>(R.id.recipient_email_tv)
        private val recipientRole = itemView.findViewById<TextView>(R.id.recipient_role_tv)

        fun bindData(recipient: ConsolidatedTickets.Recipient) {
            // Re-enabled first because later steps may disable it, and bind can run again on the
            // same holder.
            recipientCb.isEnabled = true

            if(mTempData != null) {
                if(mTempData.isNotEmpty()) {
                    // The box is unchecked after each miss and checked on the first match, ending
                    // the loop, so it ends checked only if some entry matched. For example, with
                    // temp ids [b, c] and recipient c, it is unchecked at b and checked at c. A
                    // recipient with a blank id and blank username matches the very first entry.
                    for (tempRecipient in mTempData) {
                        // Recipients without an id (e-mail only) are matched by the blank check.
                        if (recipient.id == tempRecipient.id
                                || (recipient.id.isNullOrBlank()
                                && recipient.username.isNullOrBlank())) {
                            recipientCb.setOnCheckedChangeListener(null)
                            recipientCb.isChecked = true
                            break
                        }
                        recipientCb.setOnCheckedChangeListener(null)
                        recipientCb.isChecked = false
                    }
                } else {
                    recipientCb.setOnCheckedChangeListener(null)
                    recipientCb.isChecked = false
                }
            } else {
                // INVISIBLE keeps the box's space in the row layout.
                recipientCb.visibility = View.INVISIBLE
            }

            // The roles check runs only in non-dedicated mode, and roles must be non-null there or
            // !! throws. This overrides the selection result above.
            if (!isDedicated
                 && recipient.roles!!.contains("Primary")) {
                recipientCb.setOnCheckedChangeListener(null)
                recipientCb.isChecked = true
                recipientCb.isEnabled = false
            }

            // A recipient without an id cannot be selected and shows its email as the name; the
            // email field is cleared.
            if (recipient.id.isNullOrEmpty()) {
                recipientCb.isEnabled = false
                recipientName.text = recipient.email
                recipientEmail.text = null
            }
            else {
                recipientName.text = recipient.firstName + " " + recipient.lastName
                recipientEmail.text = recipient.email
            }

            // Roles must be non-null in every mode. An empty list shows an empty string, and only
            // the first role is displayed.
            recipientRole.text = if (recipient.roles!!.isNotEmpty()) recipient.roles!![0] else ""

            // Set last so the checked state assigned above does not trigger onItemCheck. A null
            // listener makes taps do nothing.
            recipientCb.setOnCheckedChangeListener { _, isChecked ->
                onCheckListener?.onItemCheck(
                        isChecked, recipient)
            }
        }
    }

    /**
     * The caller's list is sorted in place. It is first sorted by recipientSelector, then by the
     * Primary comparator. sortWith is stable, so recipients that tie in the second sort keep their
     * selector order.
     */
    fun updateData(dataSet: MutableList<ConsolidatedTickets.Recipient>) {
        mData.clear()
        if(dataSet.size > 1) {
            dataSet.sortBy { ConsolidatedTicketUtils.recipientSelector(it) }
        }
        dataSet.sortWith(ConsolidatedTicketUtils.getRecipientSortWithPrimaryComparator())
        mData.addAll(dataSet)
        notifyDataSetChanged()
    }
}
