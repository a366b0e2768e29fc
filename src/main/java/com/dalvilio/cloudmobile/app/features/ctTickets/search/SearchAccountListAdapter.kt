/*
 * Displays accounts in a RecyclerView. updateData replaces the backing list, sorts it by the key
 * from ConsolidatedTicketUtils.accountSelector, and redraws every row. Each row shows the account
 * name, a "#" id line with an optional service level, and a type label. Tapping a row passes its
 * account to the listener supplied at construction.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Account
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketConstants
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils

/**
 * Adapter class for the Accounts items - bind data and pass click listener to the ViewHolder
 */
class SearchAccountListAdapter(
    val mData: MutableList<Account>,
    val onClickListener: OnItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates AccountsItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AccountsItemViewHolder).bindData(mData.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val accountListItem =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_search_filter_account_item, parent, false)
        return AccountsItemViewHolder(accountListItem)
    }

    /**
     * Copies dataSet into the adapter's own list, so later changes to the caller's list do not
     * show until the next call. Lists of zero or one item skip sorting, since there is nothing to
     * reorder. Every row is then redrawn.
     */
    fun updateData(dataSet: List<Account>) {
        mData.clear()
        mData.addAll(dataSet)
        if (mData.size > 1) {
            mData.sortBy { ConsolidatedTicketUtils.accountSelector(it) }
        }
        notifyDataSetChanged()
    }

    /**
     * ViewHolder class for the account list item
     */
    inner class AccountsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val accountName: TextView = itemView.findViewById(R.id.account_name_tv)
        val accountIdServiceLevel: TextView =
            itemView.findViewById(R.id.account_id_service_level_tv)
        val accountType: TextView = itemView.findViewById(R.id.account_type_name_tv)
        fun bindData(account: Account) {
            accountName.text = account.name
            // Keeps only the text after the first colon, so an id of "abc:123" shows as "#123".
            // When there is no colon, indexOf gives -1, the start index becomes 0, and the whole
            // id is shown.
            var textToAppend = "#"
                .plus(
                    (account.id.toString())
                        .substring((account.id.toString().indexOf(":") + 1))
                )
            // Upper-cases the first letter of the service level, so "managed" turns "#123" into
            // "#123 - Managed".
            if (account.serviceLevel.isNullOrEmpty().not()) {
                textToAppend = textToAppend.plus(" - ")
                    .plus(account.serviceLevel?.substring(0, 1)?.uppercase())
                    .plus(account.serviceLevel?.substring(1))
            }
            accountIdServiceLevel.text = textToAppend
            // A type matching none of these five leaves the label empty.
            accountType.text = ""
            val accType = account.type?.id
            if (accType == ConsolidatedTicketConstants.CT_TICKET_ACCOUNT_TYPE_CLOUD) {
                accountType.text =
                    itemView.context.resources.getString(R.string.ct_ticket_create_account_type_cloud_txt)
            } else if (accType == ConsolidatedTicketConstants.CT_TICKET_ACCOUNT_TYPE_FAWS) {
                accountType.text =
                    itemView.context.resources.getString(R.string.ct_ticket_create_account_type_faws_txt)
            } else if (accType == ConsolidatedTicketConstants.CT_TICKET_ACCOUNT_TYPE_MGCP) {
                accountType.text =
                    itemView.context.resources.getString(R.string.ct_ticket_create_account_type_mgcp_txt)
            } else if (accType == ConsolidatedTicketConstants.CT_TICKET_ACCOUNT_TYPE_AZURE) {
                accountType.text =
                    itemView.context.resources.getString(R.string.ct_ticket_create_account_type_azure_txt)
            } else if (accType == ConsolidatedTicketConstants.CT_TICKET_ACCOUNT_TYPE_DEDICATED) {
                accountType.text =
                    itemView.context.resources.getString(R.string.ct_ticket_create_account_type_dedicated_txt)
            }

            // The listener is set again on every bind, so a recycled row reports the account it
            // currently shows.
            itemView.setOnClickListener {
                onClickListener.onItemClick(account)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(account: Account)
    }

}
