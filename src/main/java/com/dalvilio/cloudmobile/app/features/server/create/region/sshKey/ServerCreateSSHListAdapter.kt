/*
 * Lists SSH key names and puts a check icon beside the one equal to the server's sshKeyName. A tap
 * passes the key's name to the listener. updateData swaps in both the list and the server, then
 * redraws every row. The server is read only at bind time, so the check follows whichever server
 * was set last.
 */
package com.dalvilio.cloudmobile.app.features.server.create.region.sshKey

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import kotlinx.android.synthetic.main.layout_server_create_ssh_item.view.*

class ServerCreateSSHListAdapter(data: ArrayList<String>, cloudServer: CloudServer.Server?, private val onClickListener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    // The list is kept by reference. Swapping it should go through updateData so that
    // notifyDataSetChanged runs.
    private var mData: ArrayList<String> = data
    private var cloudServer: CloudServer.Server? = cloudServer

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SSHKeyItemViewHolder).bindData(mData[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_server_create_ssh_item, parent, false)
        return SSHKeyItemViewHolder(v)
    }

    inner class SSHKeyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sshSelectedIcon: ImageView = itemView.server_ssh_checked_icon_iv
        private val sshName: TextView = itemView.server_ssh_key_tv

        fun bindData(key: String) {
            sshName.text = key
            // Only the key that is currently chosen for the server gets the check mark
            if (cloudServer?.sshKeyName == key) {
                sshSelectedIcon.setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_check_2018))
            } else {
                // Clearing the icon matters because a recycled row may still show the check from
                // the key it held before.
                sshSelectedIcon.setImageDrawable(null)
            }
            // The listener is set again on every bind, so a recycled row reports its current key
            // and not the old one.
            itemView.setOnClickListener({
                onClickListener.onItemClick(key)
            })
        }
    }

    interface OnItemClickListener {
        fun onItemClick(sshKey: String)
    }

    fun updateData(dataSet: ArrayList<String>, cloudServer: CloudServer.Server?) {
        mData = dataSet
        this.cloudServer = cloudServer
        // Every visible row is rebound, with no per-item diff.
        notifyDataSetChanged()
    }
}
