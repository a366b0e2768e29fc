package com.dalvilio.cloudmobile.app.features.server.create.region

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.server.CloudServer

/**
 * @param mData Regions to display
 * @param mPresenter Reference to the current Presenter for callbacks on actions to a region
 * @param cloudServer Cloud server being created to set the region
 */
class ServerCreateRegionAdapter(
  private val mData: MutableList<Constants.Region>,
  private val mPresenter: ServerCreateRegionPresenter,
  private var cloudServer: CloudServer.Server?
) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  override fun getItemCount(): Int {
    return mData.count()
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as RegionItemViewHolder).bindData(mData[position])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.layout_server_create_region_item, parent, false)
    return RegionItemViewHolder(view)
  }

  /**
   * Updates [cloudServer] to set region field and updates the data to display
   * @param dataSet List of regions to display
   * @param cloudServer Cloud server being created to set the region
   */
  fun updateData(dataSet: List<Constants.Region>, cloudServer: CloudServer.Server?) {
    mData.clear()
    this.cloudServer = cloudServer
    mData.addAll(dataSet)
    notifyDataSetChanged()
  }

  /**
   * @see [RecyclerView.ViewHolder]
   */
  inner class RegionItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val serverSelectedIcon: ImageView = itemView.findViewById(R.id.server_region_icon_iv)
    private val serverName: TextView = itemView.findViewById(R.id.server_region_name_tv)
    private val serverDesc: TextView = itemView.findViewById(R.id.server_region_desc_tv)

    fun bindData(region: Constants.Region) {
      serverName.text = "${region.fullName} (${region.name})"
      var option = ""
      if (region.allowsOnMetal)
        option = " & ${serverDesc.resources.getString(R.string.onmetal_server)}"
      serverDesc.text = serverDesc.resources.getString(R.string.virtual_server) + option
      val isSelected = region.fullName == cloudServer?.region?.fullName
      if (isSelected) {
        serverSelectedIcon.setImageDrawable(
          itemView.resources.getDrawable(
            R.drawable.ic_check_2018
          )
        )
      } else serverSelectedIcon.setImageDrawable(null)

      itemView.setOnClickListener {
        mPresenter.onClickRegionRowItem(region)
      }
    }
  }

}
