/*
 * Shows a list of account name strings, each with a fixed "Just Now" label. A tap passes that
 * row's account name to the supplied listener. The backing list is used directly, so changes to it
 * only appear after the adapter is notified.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image.distro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R

class IdentityFederationAdapter(
    val accountList: ArrayList<String>,
    val mListener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    interface OnItemClickListener {
        fun navigationToWebView(accountName: String)
    }

    /**
     * Throws for an index outside 0 until accountList.size, as ArrayList.get does.
     */
    fun getAccountAt(position: Int): String {
        return accountList.get(position)
    }

    override fun getItemCount(): Int {
        return accountList.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates IdentityItemViewHolder.
        val obj = holder as IdentityItemViewHolder
        obj.bindData(accountList.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.saved_accounts_list_item, parent, false)
        return IdentityItemViewHolder(v)
    }

    inner class IdentityItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val accountUserName = itemView.findViewById<TextView>(R.id.account_username)!!
        val date = itemView.findViewById<TextView>(R.id.user_account_added_date)!!

        fun bindData(
            nameEmail :String
        ) {
            accountUserName.text=nameEmail
            // The label is the same constant for every account and does not depend on the bound
            // name.
            date.text="Just Now"
            itemView.setOnClickListener {
                // position is read when the tap happens, not when the row is bound, so the account
                // is looked up at the holder's current position.
                mListener.navigationToWebView(accountList[position])
            }
        }
    }
}
