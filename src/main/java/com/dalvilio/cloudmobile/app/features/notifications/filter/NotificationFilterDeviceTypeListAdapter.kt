/*
 * Binds a list of device-type names to RecyclerView rows and marks the names found in a separate
 * selection list with a check icon. mData supplies the rows and filterDevices the selection.
 * replaceData swaps the rows and updateData swaps the selection, and both trigger a full rebind.
 * Tapping a row passes its type name to the OnItemClickListener, which decides what the selection
 * becomes.
 */
package com.dalvilio.cloudmobile.app.features.notifications.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R

class NotificationFilterDeviceTypeListAdapter(
    val mData: MutableList<String>,
    private var filterDevices: ArrayList<String>?,
    val onClickListener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DeviceTypeItemViewHolder).bindData(mData[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_notification_fragment_devicetype_item, parent, false)
        return DeviceTypeItemViewHolder(view)
    }

    /**
     * Empties and refills the list passed in at construction instead of replacing it, so any other
     * holder of that list sees the new rows too.
     */
    fun replaceData(dataSet: ArrayList<String>) {
        mData.clear()
        mData.addAll(dataSet)
        notifyDataSetChanged()
    }

    fun updateData(dataSet: ArrayList<String>) {
        filterDevices = dataSet
        notifyDataSetChanged()
    }


    inner class DeviceTypeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(deviceType: String) {
            itemView.findViewById<TextView>(R.id.device_type_name_tv).text = deviceType
            // When no selection list is set, binding leaves the check icon's visibility untouched.
            // An empty selection hides the icon on every row.
            if (filterDevices != null)
                if (filterDevices!!.isEmpty()) {
                    itemView.findViewById<ImageView>(R.id.device_type_check_iv).visibility = View.GONE
                } else {
                    if (filterDevices != null && filterDevices!!.contains(deviceType))
                        itemView.findViewById<ImageView>(R.id.device_type_check_iv).visibility = View.VISIBLE
                    else
                        itemView.findViewById<ImageView>(R.id.device_type_check_iv).visibility = View.GONE
                }
            itemView.setOnClickListener {
                onClickListener.onItemClick(deviceType)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(deviceType: String)
    }
}
