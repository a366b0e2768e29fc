/*
 * Backs a RecyclerView list of string filter options and shows a check mark beside each option
 * that matches the current filter text. Taps go to the supplied OnItemClickListener.
 * updateSelectedItem stores a new selection and rebinds every row so the mark moves.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R

class TicketFilterListAdapter(
    val mData: List<String>, var currentFilterText: String?,
    val onClickListener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.search_filter_item, parent, false)
        return FilterItemViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates FilterItemViewHolder, whatever
     * the view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FilterItemViewHolder).bindData(mData[position], currentFilterText)
    }

    interface OnItemClickListener {
        fun onItemClick(item: String)
    }

    fun updateSelectedItem(filterText: String?) {
        this.currentFilterText = filterText
        // Rebind every item so the check mark follows the new selection.
        notifyDataSetChanged()
    }

    override fun getItemCount() = mData.size

    inner class FilterItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemTitle: TextView = itemView.findViewById(R.id.filter_item_title_tv)
        val itemImageView: ImageView = itemView.findViewById(R.id.filter_item_iv)
        fun bindData(string: String, currentFilterText: String?) {
            itemTitle.text = string
            // A null filter marks the option equal to the ct_ticket_all_tab_title_txt string
            // instead. For example, with a null filter that option shows its icon and every other
            // option is set to GONE.
            if ((currentFilterText == null && string == itemTitle.context.getString(R.string.ct_ticket_all_tab_title_txt)) || currentFilterText == string) {
                itemImageView.visibility = View.VISIBLE
            } else {
                itemImageView.visibility = View.GONE
            }
            // Set on every bind because recycled holders get new items. The tap reports this row's
            // text.
            itemView.setOnClickListener { onClickListener.onItemClick(string) }
        }
    }
}
