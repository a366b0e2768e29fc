/*
 * Shows product names as clickable rows and passes the tapped name to the supplied listener.
 * updateData replaces the rows with a sorted copy of the new names, with "Other" always at the
 * end.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R

class ConsolidatedTicketProductListAdapter(val mData: MutableList<String>, val onClickListener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rowItem =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_ct_ticket_create_product_item, parent, false)
        return ProductsItemViewHolder(rowItem)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ProductsItemViewHolder).bindData(mData[position])
    }

    inner class ProductsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productName: TextView = itemView.findViewById(R.id.ticket_product_name_tv)

        fun bindData(product: String) {
            productName.text = product

            itemView.setOnClickListener {
                onClickListener.onItemClick(product)
            }
        }
    }

    /**
     * Sorting happens only here; a list passed to the constructor is shown in its given order.
     */
    fun updateData(dataSet: ArrayList<String>) {
        mData.clear()
        //sort data by default with "Other" as last item
        val sortedDataSet = dataSet.sortedWith { a, b ->
            when {
                // Any name equal to "Other" sorts after every other name, for example ["Other",
                // "VPS", "Cloud"] becomes ["Cloud", "VPS", "Other"].
                a == "Other" && b != "Other" -> {
                    1
                }
                b == "Other" && a != "Other" -> {
                    -1
                }
                else -> {
                    // Two "Other" entries, or two ordinary names, fall through to case-sensitive
                    // String order, so "Zeta" sorts before "alpha".
                    a.compareTo(b)
                }
            }
        }

        mData.addAll(sortedDataSet)

        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(product: String)
    }
}
