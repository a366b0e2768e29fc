package com.dalvilio.cloudmobile.app.features.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.ctTickets.ConsolidatedTicketListAdapter
import com.dalvilio.cloudmobile.app.features.monitoring.MonitoringListAdapterV2
import com.dalvilio.cloudmobile.app.features.notifications.NotificationsListAdapter

/**
 * Shows one placeholder row while mData is empty. Otherwise every row uses the view type of
 * mFeature.
 */
open class BaseFeatureListAdapter<T>(val mFeature: Feature, val mData: MutableList<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mClickListener: ItemClickListener<T>? = null

    enum class Feature {
        MONITORING,
        CONSOLIDATED_TICKETING,
        NOTIFICATIONS,
        SERVERS,
        EMPTY
    }

    interface ItemClickListener<T> {
        fun onItemClick(dataSet: List<T>, position: Int)
    }

    private fun getItemAtPosition(position: Int): T? = mData[position]

    /* returns the view holder based on the viewType Feature. In order to support different views within this base
    adapter, if a new Feature type is added then the open method "populateViewHolder" will be used to populate the
    views in the child class. The child class will be provided with "viewHolder" object, which is the object returned
    by this method.
     */
    private fun getViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        var itemView: View? = null
        var viewHolder: RecyclerView.ViewHolder? = null

        // viewType is an enum ordinal from getItemViewType, so both sides stay consistent whatever
        // order the constants have.
        when (Feature.values()[viewType]) {
            Feature.MONITORING -> {
                itemView = LayoutInflater.from(parent?.context).inflate(R.layout.layout_monitoring_entity_list_item, parent, false)
                viewHolder = MonitoringListAdapterV2.MonitoringEntityViewHolder(itemView)
            }
            Feature.CONSOLIDATED_TICKETING -> {
                itemView = LayoutInflater.from(parent?.context).inflate(R.layout.layout_ct_ticket_list_item, parent, false)
                viewHolder = ConsolidatedTicketListAdapter.ConsolidatedTicketViewHolder(itemView)
            }
            Feature.NOTIFICATIONS -> {
                itemView = LayoutInflater.from(parent?.context).inflate(R.layout.layout_notification_list_item, parent, false)
                viewHolder = NotificationsListAdapter.NotificationsViewHolder(itemView!!)
            }
            Feature.SERVERS -> {
                TODO()
            }
            Feature.EMPTY -> {
                itemView = LayoutInflater.from(parent?.context).inflate(R.layout.layout_base_empty_tab, parent, false)
                viewHolder = BaseEmptyViewHolder(itemView)
            }
        }

        setOnClick(itemView, viewHolder)

        return viewHolder!!
    }

    private fun setOnClick(view: View?, viewHolder: RecyclerView.ViewHolder?) {
        // Decided when the holder is created. The placeholder row and holders created before
        // setItemClickListener get no click handler.
        if (mClickListener != null && mData.size > 0)
            view!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // adapterPosition is read at click time, so the position reflects later
                    // inserts or removals.
                    mClickListener!!.onItemClick(mData, viewHolder!!.adapterPosition)
                }
            })
    }

    open fun populateViewHolder(viewHolder: RecyclerView.ViewHolder, dataItem: T?) {

    }

    open fun populateEmptyViewHolder(viewHolder: RecyclerView.ViewHolder) {

    }

    fun addData(dataSet: List<T>) {
        val startIdx = mData.size
        mData.addAll(dataSet)
        // For example, with 3 items, adding 2 notifies an insert at index 3 with a count of 2.
        // Starting from an empty list, the placeholder row is replaced by a full refresh.
        if (startIdx == 0) notifyDataSetChanged() else notifyItemRangeInserted(startIdx, dataSet.size)
    }

    val dataListSize: Int get() {
        return mData.size
    }

    override fun getItemCount(): Int {
        // return 1 item so empty adapter can show an empty placeholder in case this list is empty
        return if (mData.size == 0) 1 else mData.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (mData.size == 0)
            // An empty list ignores mFeature and always asks for the placeholder layout.
            Feature.EMPTY.ordinal
        else
            mFeature.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (mData.size == 0)
            populateEmptyViewHolder(holder)
        else
            populateViewHolder(holder, getItemAtPosition(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return getViewHolder(parent, viewType)
    }

    fun replaceData(dataSet: List<T>) {
        mData.clear()
        mData.addAll(dataSet)
        // A full refresh also covers switching between the placeholder and real rows.
        notifyDataSetChanged()
    }

    fun setItemClickListener(itemClickListener: ItemClickListener<T>) {
        mClickListener = itemClickListener
    }
}
