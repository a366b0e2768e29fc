/*
 * Shows a list of ticket categories as clickable rows with a name, a description and an icon, and
 * passes the tapped category to the supplied listener. Rows are inflated in onCreateViewHolder and
 * filled by CategoriesItemViewHolder.bindData, which picks the icon from the category id and from
 * whether the device is in night mode. updateData replaces the whole list and redraws every row.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create.adapter

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketConstants

/**
 * mData is the caller's list and is mutated in place by updateData, so the caller sees the same
 * contents the adapter shows.
 */
class ConsolidatedTicketCategoryListAdapter(val mData: MutableList<ConsolidatedTickets.Category>, val onClickListener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rowItem =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_ct_ticket_create_category_item, parent, false)
        return CategoriesItemViewHolder(rowItem)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CategoriesItemViewHolder).bindData(mData[position])
    }

    inner class CategoriesItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryIcon: ImageView = itemView.findViewById(R.id.ticket_category_icon_iv)
        val categoryName: TextView = itemView.findViewById(R.id.ticket_category_name_tv)
        val categoryDesc: TextView = itemView.findViewById(R.id.ticket_category_desc_tv)

        /**
         * Views are recycled, so every field, the icon and the click listener are set again on
         * each bind to match the category at this position.
         */
        fun bindData(category: ConsolidatedTickets.Category) {
            categoryName.text = category.name
            categoryDesc.text = category.description

            // Only the five known category ids get an icon; any other id leaves the image view
            // holding whatever drawable it had from an earlier bind.
            when(category.id) {
                ConsolidatedTicketConstants.Category.ACCOUNT.categoryId -> {
                    // The R.drawable resource is used in night mode and the icon from the
                    // constants is used in day mode.
                    setImageLightDarkMode(R.drawable.ic_account, ConsolidatedTicketConstants.Category.ACCOUNT.icon, categoryIcon, itemView)
                }
                ConsolidatedTicketConstants.Category.BILLING_AND_PAYMENTS.categoryId -> {
                    setImageLightDarkMode(R.drawable.ic_billing, ConsolidatedTicketConstants.Category.BILLING_AND_PAYMENTS.icon, categoryIcon, itemView)
                }
                ConsolidatedTicketConstants.Category.REQUEST_OF_INFORMATION.categoryId -> {
                    setImageLightDarkMode(R.drawable.ic_request_information, ConsolidatedTicketConstants.Category.REQUEST_OF_INFORMATION.icon, categoryIcon, itemView)
                }
                ConsolidatedTicketConstants.Category.TECHNICAL_CHANGE_REQUEST.categoryId -> {
                    setImageLightDarkMode(R.drawable.ic_technical_change, ConsolidatedTicketConstants.Category.TECHNICAL_CHANGE_REQUEST.icon, categoryIcon, itemView)
                }
                ConsolidatedTicketConstants.Category.TECHNICAL_INCIDENT.categoryId -> {
                    setImageLightDarkMode(R.drawable.ic_technical_incident, ConsolidatedTicketConstants.Category.TECHNICAL_INCIDENT.icon, categoryIcon, itemView)
                }
            }

            // Capturing category here makes a tap on a recycled row report the category it
            // currently shows, not one bound earlier.
            itemView.setOnClickListener {
                onClickListener.onItemClick(category)
            }
        }
    }

    /**
     * Copies dataSet into mData, so later changes to dataSet do not affect the adapter; every row
     * is rebound because no finer change is reported.
     */
    fun updateData(dataSet: List<ConsolidatedTickets.Category>) {
        mData.clear()
        mData.addAll(dataSet)
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(category: ConsolidatedTickets.Category)
    }

    /**
     * Masks uiMode down to its night bits, giving UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
     * UI_MODE_NIGHT_UNDEFINED.
     */
    private val View.theme: Any
        get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

    private fun setImageLightDarkMode(drawableNightMode : Int, drawableDayMode : Int, categoryIcon : ImageView,  itemView: View) {

        // For UI_MODE_NIGHT_UNDEFINED neither branch runs and the icon is not changed.
        when (itemView.theme) {
            Configuration.UI_MODE_NIGHT_YES -> {
                categoryIcon.setImageDrawable(itemView.resources.getDrawable(drawableNightMode))
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                categoryIcon.setImageDrawable(itemView.resources.getDrawable(drawableDayMode))
            }
        }
    }
}
