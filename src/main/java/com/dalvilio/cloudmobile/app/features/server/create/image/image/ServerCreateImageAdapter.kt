/*
 * Shows server images as RecyclerView rows and puts a check mark on the row whose name matches the
 * image already set on the server. The fragment creates it with an empty array and later replaces
 * the rows and the server through updateData. Each row tap goes to the presenter.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image.image

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.server.CloudServer

/**
 * Adapter to display a list of server images with a check mark on the selected one or
 * an empty space when one is not selected.
 */
class ServerCreateImageAdapter(private var mData: Array<CloudServer.ServerImage>, val mPresenter: ServerCreateImagePresenterImpl, private var cloudServer: CloudServer.Server?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * The unchecked cast holds because onCreateViewHolder only ever creates
     * ImageTypeItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ImageTypeItemViewHolder).bindData(mData[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_server_create_image_item, parent, false)
        return ImageTypeItemViewHolder(view)
    }

    /**
     * Replaces both the rows and the server used for the check mark, then redraws every row, since
     * any row's check state may have changed.
     */
    fun updateData(dataSet: Array<CloudServer.ServerImage>, cloudServer: CloudServer.Server?) {
        mData = dataSet
        this.cloudServer = cloudServer
        notifyDataSetChanged()
    }

    inner class ImageTypeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imageName: TextView = itemView.findViewById(R.id.server_image_name_tv)
        private val imageSelectedIcon: ImageView = itemView.findViewById(R.id.server_image_checked_icon_iv)

        /**
         * Rows are matched by name. When the server or its image is null, the right side is null,
         * so no row with a non-null name is checked.
         */
        fun bindData(image: CloudServer.ServerImage) {
            imageName.text = image.name
            // checking to see if this was the one selected when the screen loaded
            if (image.name == cloudServer?.serverImage?.name) {
                imageSelectedIcon.setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_check_2018))
            } else {
                // Clearing the drawable matters because a recycled view may still show the check
                // from an earlier row.
                imageSelectedIcon.setImageDrawable(null)
            }
            // The listener is set again on each bind so a recycled row reports the image it now
            // shows.
            itemView.setOnClickListener({ mPresenter.onClickImageRowItem(image) })
        }
    }

}
