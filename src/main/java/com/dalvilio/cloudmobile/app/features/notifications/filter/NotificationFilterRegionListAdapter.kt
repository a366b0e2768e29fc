/*
 * Shows a list of regions as filter rows and puts a check mark on the selected ones.
 * onCreateViewHolder inflates each row, and onBindViewHolder binds a region from mData against the
 * current selection. The selection belongs to the caller: a tap only reports the region through
 * OnItemClickListener, and the caller then passes the new list to updateSelectedRegion, which
 * redraws every row.
 */
package com.dalvilio.cloudmobile.app.features.notifications.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationConstantsV2
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationConstantsV2.Region

/**
 * mData sets the row order and never changes here; a null currentRegionFilter leaves every row
 * unmarked.
 */
class NotificationFilterRegionListAdapter(
    private val mData: ArrayList<NotificationConstantsV2.Region>,
    private var currentRegionFilter: ArrayList<NotificationConstantsV2.Region>?,
    private val onClickListener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * The cast holds because onCreateViewHolder always creates a FilterItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FilterItemViewHolder).bindData(mData[position], currentRegionFilter)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.search_filter_item, parent, false)
        return FilterItemViewHolder(itemView)
    }

    /**
     * Replaces the selection list itself rather than copying it, then rebinds all rows, since a
     * change between ALL and specific regions can move marks on any row.
     */
    fun updateSelectedRegion(region: ArrayList<NotificationConstantsV2.Region>) {
        currentRegionFilter = region
        notifyDataSetChanged()
    }

     inner class FilterItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemTitle: TextView = itemView.findViewById(R.id.filter_item_title_tv)
        private val itemImageView: ImageView = itemView.findViewById(R.id.filter_item_iv)

        fun bindData(
            region: NotificationConstantsV2.Region?,
            currentRegionFilter: ArrayList<NotificationConstantsV2.Region>?
        ) {

            // ALL shows a string resource; any other region uses its display name, and region!!
            // throws if the value is null.
            val type = when (region) {
                Region.ALL -> {
                    itemTitle.context.getString(R.string.ct_ticket_all_tab_title_txt)
                }
                else -> {
                    NotificationConstantsV2.getBeautifulNameForRegion(region!!)
                }
            }

            itemTitle.text = type


            // When only ALL is selected, mark the ALL row; otherwise mark the selected regions but never ALL
            if (currentRegionFilter != null && currentRegionFilter.size == 1 && currentRegionFilter[0]== Region.ALL) {

                // The ALL row is recognised by comparing its displayed title with the ALL string,
                // not by comparing the region value.
                if (type == itemTitle.context.getString(R.string.ct_ticket_all_tab_title_txt)) {
                    itemImageView.visibility = View.VISIBLE
                } else {
                    itemImageView.visibility = View.GONE
                }


            } else {

                // For example, a filter of [ALL, X] falls into this branch: X is marked and the
                // ALL row is not. An empty filter marks nothing.
                if (type != itemTitle.context.getString(R.string.ct_ticket_all_tab_title_txt) && currentRegionFilter != null && currentRegionFilter.contains(region)) {
                    itemImageView.visibility = View.VISIBLE
                } else {
                    itemImageView.visibility = View.GONE
                }
            }

            // The tap only reports the region, so the mark changes only after the listener calls
            // updateSelectedRegion.
            itemView.setOnClickListener {
                onClickListener.onItemClick(region!!)
            }

        }
    }

    interface OnItemClickListener {
        fun onItemClick(type: Region)
    }
}
