package com.dalvilio.cloudmobile.app.features.notifications.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.notifications.Notifications

/*
 * Adapter class for category list for NotificationFilter
 */
class NotificationFilterCategoryListAdapter(private val mData: List<Notifications.Category>?, private var currentFilterCategory: Notifications.Category?,
        private val onClickListener: OnItemClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // This method is to bind the data in view
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always holds because onCreateViewHolder only ever creates FilterItemViewHolder.
        val filterViewHolder = holder as FilterItemViewHolder
        filterViewHolder.bindData(mData?.get(position), currentFilterCategory)
    }

    // this method is to inflate the layout of the filter list item
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.search_filter_item, parent, false)
        return FilterItemViewHolder(view)
    }

    // This method is to return the item count
    override fun getItemCount(): Int {
        // The category list must be non-null by the time the list is laid out, or the non-null
        // assertion throws.
        return mData!!.size
    }

    /**
     * Rebinds every row so the check icon moves to the newly selected category.
     */
    fun updateSelectedCategory(category: Notifications.Category?) {
        currentFilterCategory = category
        notifyDataSetChanged()
    }

    // Defining item click listener
    interface OnItemClickListener {
        fun onItemClick(category: Notifications.Category?)
    }

    /**
     * Inner, so rows can reach the adapter's onClickListener.
     */
    inner class FilterItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val itemTitle: TextView = itemView.findViewById(R.id.filter_item_title_tv)
        private val itemImageView: ImageView = itemView.findViewById(R.id.filter_item_iv)

        /*
         * This method is to bind data and initialise all the views
         */
        fun bindData(category: Notifications.Category?, currentFilterCategory: Notifications.Category?) {

            // A row is checked when its id equals the selected category's id, or, with no
            // selection, when its name equals the "All" title string.
            itemTitle.text = category?.name

            // Making "All tab" to be checked by default
            if ((currentFilterCategory == null) && (category?.name == itemTitle.context.getString(R.string.ct_ticket_all_tab_title_txt))
                || (currentFilterCategory?.id == category?.id)) {
                itemImageView.visibility = View.VISIBLE
            } else {
                itemImageView.visibility = View.GONE
            }

            // Setting item click listener
            itemView.setOnClickListener { onClickListener.onItemClick(category) }
        }
    }
}
