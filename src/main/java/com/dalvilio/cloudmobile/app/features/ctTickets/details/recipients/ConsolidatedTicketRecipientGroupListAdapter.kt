/*
 * Shows recipient groups as rows with a name, a member count, a checkbox and a caret that expands
 * a nested list of the group's contacts. Binding a row matches the group's member ids against the
 * application's account contacts and stores the matches on the group. It then hands them to a
 * nested ConsolidatedTicketRecipientListAdapter with no selection list and no listener, so the
 * nested rows show no checkboxes. Checking a row reports its group to the listener given at
 * construction, and updateData refills the backing list in place.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details.recipients

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

class ConsolidatedTicketRecipientGroupListAdapter(
    private val mApplication: Application,
    private val mData: MutableList<ConsolidatedTickets.Group>,
    private val onCheckListener: OnItemCheckListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Held by the adapter; each tap sets it from the tapped row's own expand state.
     */
    internal var mShowTicketMinorDetails: Boolean = false

    /**
     * The interface for attach events for this adapter
     */
    interface OnItemCheckListener {
        fun onItemCheck(isChecked: Boolean, group: ConsolidatedTickets.Group)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecipientGroupItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_ct_ticket_recipient_group_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RecipientGroupItemViewHolder).bindData(mData[position])
    }

    // Each position gets its own view type
    override fun getItemViewType(position: Int): Int {
        // RecyclerView keeps recycled holders per view type, so a holder is only reused at the
        // position it was created for; onCreateViewHolder ignores the type.
        return position
    }

    inner class RecipientGroupItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bindData(group: ConsolidatedTickets.Group) {

            val recipientName = itemView.findViewById<TextView>(R.id.recipient_group_name_tv)
            recipientName.text = group.name
            val recipientCount = itemView.findViewById<TextView>(R.id.recipient_count_tv)
            // members may be null; a null list counts as zero.
            recipientCount.text =
                String.format(itemView.context.getString(R.string.ct_ticket_modify_recipient_group_count_txt),
                    group.members?.size ?: 0)


            val groupRecipientRV = itemView.findViewById<RecyclerView>(R.id.ticket_recipients_list_view)

            val recipientExpandBtn = itemView.findViewById<ImageView>(R.id.recipient_group_expand_iv)
            recipientExpandBtn.setOnClickListener {
                // All rows share this field, so it reflects only the latest tap; a nested list
                // that is not VISIBLE means this tap asks to expand.
                mShowTicketMinorDetails = groupRecipientRV.visibility != View.VISIBLE
                // A null or empty member list makes this false, so such a group always falls to
                // the collapse branch and keeps the down caret.
                if (mShowTicketMinorDetails
                    && group.members?.isEmpty() == false) {
                    val rImage = itemView.findViewById<ImageView>(R.id.recipient_group_expand_iv)
                    rImage.setImageDrawable(itemView.context.getDrawable(R.drawable.ic_up_caret_img_2018))
                    groupRecipientRV.visibility = View.VISIBLE
                } else {
                    groupRecipientRV.visibility = View.GONE
                    val rImage = itemView.findViewById<ImageView>(R.id.recipient_group_expand_iv)
                    rImage.setImageDrawable(itemView.context.getDrawable(R.drawable.ic_down_caret_img_2018))
                }
            }

            // Groups with no members get no nested adapter, and the list is forced GONE, which
            // also collapses a row left expanded by an earlier bind.
            if(group.members!= null
                && group.members?.isEmpty() == false) {
                // The Application must be a RackspaceCloudApplication or the cast throws; when its
                // contact list is null, the group ends up with no contacts.
                val recipientList = (mApplication as RackspaceCloudApplication).cTAccountContacts
                val grpRecipients: ArrayList<ConsolidatedTickets.Recipient> = arrayListOf()
                if (recipientList != null) {
                    // Order follows the member ids, and each id takes the first contact with that
                    // id. Ids with no match are skipped, and a repeated id adds its contact again.
                    // For example, members [a, c, x] against contacts a, b, c give [a, c].
                    for (id in group.members!!) {
                        for (contact in recipientList) {
                            if (id.equals(contact.id)) {
                                grpRecipients.add(contact)
                                break
                            }
                        }
                    }
                }
                // This is overwritten on every bind, so it always mirrors the current contact
                // list.
                group.contacts = grpRecipients

                // With null mTempData the nested checkboxes are hidden. isDedicated = true skips
                // the Primary lock, and a null listener means nested taps report nothing.
                val recipientAdapter =
                    ConsolidatedTicketRecipientListAdapter(
                        grpRecipients,
                        mTempData = null,
                        isDedicated = true,
                        onCheckListener = null
                    )
                val linearLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
                groupRecipientRV.layoutManager = linearLayoutManager
                groupRecipientRV.adapter = recipientAdapter

            } else {
                groupRecipientRV.adapter = null
                groupRecipientRV.visibility = View.GONE
                recipientExpandBtn.setImageDrawable(itemView.context.getDrawable(R.drawable.ic_down_caret_img_2018))
            }


            // Bind never sets the box's checked state. Each change, including one restored by the
            // view, reports this row's group.
            val itemCb = itemView.findViewById<CheckBox>(R.id.recipient_group_checkbox)
            itemCb.setOnCheckedChangeListener { _, isChecked ->
                onCheckListener.onItemCheck(isChecked, group)
            }
        }


    }

    /**
     * mData is the list passed to the constructor, so it is emptied and refilled in place before
     * every row is redrawn.
     */
    fun updateData(dataSet: List<ConsolidatedTickets.Group>) {
        mData.clear()
        mData.addAll(dataSet)
        notifyDataSetChanged()
    }

}
