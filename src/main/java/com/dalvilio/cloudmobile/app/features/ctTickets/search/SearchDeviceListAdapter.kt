/*
 * Shows devices in a RecyclerView with one checkbox per row and reports user check changes to a
 * listener. Rows are either read-only, with the checkbox hidden and the texts re-anchored, or
 * editable, where the checkbox starts from the devices already on the ticket or, lacking ticket
 * resources, from the ticket filter's device. A user's own check, kept by device id, then
 * overrides that starting state on every rebind. The listener is attached last, so only user taps
 * reach it.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Device
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils

/**
 * mData is the caller's list, so updateData clears and refills that same list object.
 */
class SearchDeviceListAdapter(
    val mData: MutableList<Device>,
    val mTicketDetails: ConsolidatedTickets.TicketDetails?,
    val mTicketFilter: ConsolidatedTickets.TicketFilter?,
    val isDeviceEditable: Boolean,
    val onCheckListener: OnItemCheckListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The user's own checks by device id, so a rebind shows them again.
    private val mUserChecks = HashMap<String?, Boolean>()

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * The cast holds because onCreateViewHolder only creates DeviceItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DeviceItemViewHolder).bindData(mData[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_ct_ticket_device_item, parent, false)
        return DeviceItemViewHolder(v)
    }

    fun updateData(
        dataSet: List<Device>
    ) {
        // mUserChecks is not cleared here, so a device id checked or unchecked earlier keeps that
        // state in the new data set.
        mData.clear()
        mData.addAll(dataSet)
        notifyDataSetChanged()
    }

    inner class DeviceItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Replaces the view's layout params: wrap content, pinned to the parent's start and ending
         * before the region text; the type text is also placed below the name text.
         */
        private fun applyLayoutParams(view: View) {
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
            params.addRule(
                RelativeLayout.START_OF,
                itemView.findViewById<TextView>(R.id.device_region_tv).id
            )
            if (view == itemView.findViewById<View>(R.id.device_type_tv) as TextView) {
                params.addRule(
                    RelativeLayout.BELOW,
                    itemView.findViewById<TextView>(R.id.filter_device_name_tv).id
                )
            }
            view.layoutParams = params
        }

        fun bindData(device: Device) {
            // The listener set at the end is still attached in this branch, but the checkbox stays
            // invisible.
            if (!isDeviceEditable) {
                itemView.findViewById<CheckBox>(R.id.device_checkbox).visibility =
                    View.INVISIBLE
                applyLayoutParams(itemView.findViewById<View>(R.id.filter_device_name_tv) as TextView)
                applyLayoutParams(itemView.findViewById<View>(R.id.device_type_tv) as TextView)
            } else {
                // The listener is removed first so the reset and the pre-checks below never call
                // onItemCheck.
                itemView.findViewById<CheckBox>(R.id.device_checkbox)
                    .setOnCheckedChangeListener(null)
                itemView.findViewById<CheckBox>(R.id.device_checkbox).isChecked = false
                // Ticket resources take precedence: the filter device is consulted only when the
                // ticket details or their resources are null. The id comparison is case-sensitive
                // and runs over every resource, so any single match checks the box.
                if (mTicketDetails?.resources != null) {
                    mTicketDetails.resources!!.forEach {
                        if (device.id.equals(
                                ConsolidatedTicketUtils.getResourceId(
                                    it
                                ), ignoreCase = false
                            )
                        ) {
                            itemView.findViewById<CheckBox>(R.id.device_checkbox)
                                .setOnCheckedChangeListener(null)
                            itemView.findViewById<CheckBox>(R.id.device_checkbox).isChecked =
                                true
                        }
                    }
                } else {
                    if (mTicketFilter?.device != null) {
                        if (device.id.equals(mTicketFilter.device?.id, ignoreCase = false)) {
                            itemView.findViewById<CheckBox>(R.id.device_checkbox)
                                .setOnCheckedChangeListener(null)
                            itemView.findViewById<CheckBox>(R.id.device_checkbox).isChecked = true
                        }
                    }
                }
                // Example: a device already on the ticket is pre-checked, the user unchecks it,
                // and mUserChecks holds false for its id, so a later rebind shows it unchecked.
                mUserChecks[device.id]?.let { itemView.findViewById<CheckBox>(R.id.device_checkbox).isChecked = it }
            }

            itemView.findViewById<TextView>(R.id.filter_device_name_tv).text =
                device.name.toString()
            itemView.findViewById<TextView>(R.id.device_type_tv).text = device.type.toString()
            itemView.findViewById<TextView>(R.id.device_region_tv).text =
                device.location.toString()
            // Set after all programmatic changes; the user's choice is stored before the listener
            // is told.
            itemView.findViewById<CheckBox>(R.id.device_checkbox)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    mUserChecks[device.id] = isChecked
                    onCheckListener.onItemCheck(
                        isChecked,
                        device
                    )
                }
        }
    }

    /**
     * Each position has its own view type, so a holder is only ever rebound to the same position.
     * bindData clears the checkbox before pre-checking, so a check does not carry over when the
     * data at a position changes.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Receives only checkbox changes made after binding, with the new state and the row's device.
     */
    interface OnItemCheckListener {
        fun onItemCheck(isChecked: Boolean, device: Device)
    }
}
