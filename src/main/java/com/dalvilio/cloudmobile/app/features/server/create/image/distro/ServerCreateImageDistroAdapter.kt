/*
 * Lists image distros for server creation and puts a check mark on the row matching the distro
 * held by cloudServer. The presenter builds the adapter with its initial data. updateData later
 * swaps both the data and the selection, then rebinds every row. Taps are forwarded to the
 * presenter, and the adapter never changes the selection itself.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image.distro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.servers.ServersConstants

/**
 * cloudServer may be null, which leaves every row unchecked unless a row's display name is also
 * null.
 */
class ServerCreateImageDistroAdapter(
    private var mData: Array<CloudServer.ServerImageDistro>,
    private val mPresenter: ServerCreateImageDistroPresenterImpl,
    var cloudServer: CloudServer.Server?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Safe cast, since onCreateViewHolder only produces DistroTypeItemViewHolder.
        val obj = holder as DistroTypeItemViewHolder
        obj.bindData(mData[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_server_create_distro_type_item, parent, false)
        return DistroTypeItemViewHolder(v)
    }

    fun updateData(
        dataSet: Array<CloudServer.ServerImageDistro>,
        cloudServer: CloudServer.Server?
    ) {
        mData = dataSet
        this.cloudServer = cloudServer
        // A full refresh is needed because a new selection can move the check mark to any row.
        notifyDataSetChanged()
    }

    inner class DistroTypeItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val distroTypeSelectedIcon =
            itemView.findViewById<ImageView>(R.id.server_distro_type_checked_icon_iv)!!
        val distroTypeName = itemView.findViewById<TextView>(R.id.server_distro_type_name_tv)!!
        val distroTypeIcon = itemView.findViewById<ImageView>(R.id.server_distro_type_icon_iv)!!

        fun bindData(distroType: CloudServer.ServerImageDistro) {
            var osDisplayName = distroType.osDistro?.displayName
            if (distroType.osDistro?.osType == ServersConstants.OSType.WINDOWS) {
                // For Windows rows the major version is appended, so version "2019.1" with display
                // name "X" gives "X 2019".
                osDisplayName = osDisplayName + " " + distroType.version?.split(".")?.get(0)
            }

            distroTypeName.text = osDisplayName
            distroType.osDistro?.iconCode?.let {
                distroTypeIcon.setImageResource(it)
            }
            val selectedDistroType = cloudServer?.distroType

            var selectedDisplayName =
                selectedDistroType?.osDistro?.displayName

            // The selected name gets the same suffix only when this row is Windows, so both
            // strings are built the same way before comparison.
            if (distroType.osDistro?.osType == ServersConstants.OSType.WINDOWS) {
                selectedDisplayName =
                    selectedDisplayName + " " + cloudServer?.distroType?.version?.split(".")?.get(0)
            }

            // Matching is by display string, so two rows with equal names and major versions would
            // both be checked.
            if (osDisplayName == selectedDisplayName) {
                distroTypeSelectedIcon.setImageDrawable(
                    itemView.resources.getDrawable(R.drawable.ic_check_2018)
                )
            } else {
                // The icon is cleared explicitly so a recycled view does not keep a check from an
                // earlier binding.
                distroTypeSelectedIcon.setImageDrawable(null)
            }

            itemView.setOnClickListener {
                // Selection changes reach this adapter only through updateData.
                mPresenter.onClickDistroTypeRowItem(distroType)
            }
        }
    }
}
