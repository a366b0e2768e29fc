/*
 * Shows devices as checkbox rows with name, type and region, and ticks those whose id appears in
 * the filter's device list. The adapter refills the list passed to its constructor in place. Every
 * user toggle goes to the OnItemCheckListener with its device, so the owner keeps the selection.
 */
package com.dalvilio.cloudmobile.app.features.notifications.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.notifications.Notifications
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationConstantsV2

class NotificationFilterDeviceListAdapter (private val mData: MutableList<Notifications.Device>?,
                                           private val mFilter: Notifications.NotificationFilter?,
                                           private val onCheckListener: OnItemCheckListener):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        // Throws if the adapter was built with a null list, since updateData only refills an
        // existing list.
        return mData!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DeviceItemViewHolder).bindData(mData?.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_ct_ticket_device_item, parent, false)
        return DeviceItemViewHolder(view)
    }

    /**
     * Clears and refills the constructor's list rather than replacing it, so the caller's list
     * changes too; a null dataSet leaves it empty.
     */
    fun updateData(dataSet: List<Notifications.Device>?) {
        mData?.clear()
        if (dataSet != null) {
            mData?.addAll(dataSet)
        }
        notifyDataSetChanged()
    }

    // One view type per position, so a row's holder is never reused for another position
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class DeviceItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(device: Notifications.Device?) {
            // The listener is detached before the checkbox is set, so restoring a recycled row's
            // state does not fire onItemCheck; it is reattached only at the end.
            itemView.findViewById<CheckBox>(R.id.device_checkbox).setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(R.id.device_checkbox).isChecked = false
            mFilter?.let {
                mFilter.devices?.let {
                    for (deviceItem in it) {
                        // Ids match case-sensitively; if the filter or its device list is null,
                        // the row stays unticked.
                        if(device?.id.equals(deviceItem.id, false)) {
                            itemView.findViewById<CheckBox>(R.id.device_checkbox).setOnCheckedChangeListener(null)
                            itemView.findViewById<CheckBox>(R.id.device_checkbox).isChecked = true
                        }
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.filter_device_name_tv).text = device?.name.toString()
            itemView.findViewById<TextView>(R.id.device_type_tv).text = device?.type.toString()
            // Shows the name of the region found for the device's datacenter, or nothing when
            // there is no datacenter or no matching region.
            itemView.findViewById<TextView>(R.id.device_region_tv).text = device?.datacenter?.let {
                NotificationConstantsV2.getRegionForDataCenter(
                    it
                )?.name
            }
            itemView.findViewById<CheckBox>(R.id.device_checkbox).setOnCheckedChangeListener { _, isChecked ->
                onCheckListener.onItemCheck(isChecked, device)
            }
        }
    }
    interface OnItemCheckListener {
        fun onItemCheck(isChecked: Boolean, device: Notifications.Device?)
    }
}
