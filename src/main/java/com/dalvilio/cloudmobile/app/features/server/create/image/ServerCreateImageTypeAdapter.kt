/*
 * Shows the OS types as rows in a RecyclerView, each with a name and an icon, and forwards a tap
 * on a row to the presenter. The row whose type name matches the server's current OS type gets a
 * check icon. updateData replaces both the array and the server used for that check, then redraws
 * every row.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.server.CloudServer.Server
import com.dalvilio.cloudmobile.servers.ServersConstants.OSType

/**
 * mData and cloudServer are vars so that updateData can swap them. If cloudServer is null, no row
 * is checked.
 */
class ServerCreateImageTypeAdapter(private var mData : Array<OSType>, private val mPresenter : ServerCreateImageTypePresenterImpl,
                                   private var cloudServer: Server?):
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    inner class OSTypeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val osTypeSelectedIcon: ImageView = itemView.findViewById<ImageView>(R.id.server_os_type_checked_icon_iv)
        private val osTypeName: TextView = itemView.findViewById<TextView>(R.id.server_os_type_name_tv)
        private val osTypeIcon: ImageView = itemView.findViewById<ImageView>(R.id.server_os_type_icon_iv)

        fun bindData(osType: OSType){
            osTypeName.text = osType.displayName
            osTypeIcon.setImageResource(osType.iconCode)
            // Mark the OS type currently chosen for the server
            if(osType.name == cloudServer?.osType?.name)
                // The match is by name, so when the server or its OS type is null, every row falls
                // to the else branch.
                osTypeSelectedIcon.setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_check_2018))
            else
                osTypeSelectedIcon.setImageDrawable(null)
            // The listener is set again on every bind so that it captures this row's current
            // osType and not a recycled one.
            itemView.setOnClickListener { mPresenter.onClickOsTypeRowItem(osType) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_server_create_os_type_item, parent, false)
        return OSTypeItemViewHolder(view)
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates OSTypeItemViewHolder,
        // whatever the viewType.
        val viewHolder = holder as OSTypeItemViewHolder
        viewHolder.bindData(mData[position])
    }

    fun updateData(dataSet: Array<OSType>, cloudServer: Server?){
        this.mData = dataSet
        this.cloudServer = cloudServer
        // Redraws the whole list, because the checked row can change along with the data.
        notifyDataSetChanged()
    }
}
