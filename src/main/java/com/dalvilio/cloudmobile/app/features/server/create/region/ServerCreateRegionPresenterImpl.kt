/*
 * Builds the list of regions a user may create a server in and routes region clicks back to the
 * view. getRegions keeps each server region whose cloud images endpoint key has non-blank user
 * data for the most recent account, then passes the list to the view. A click is dispatched on the
 * region's allowsOnMetal flag.
 */
package com.dalvilio.cloudmobile.app.features.server.create.region

import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.other.AccountManagerRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.servers.ServersConstants

class ServerCreateRegionPresenterImpl(
  private var mServerCreateRegionView: ServerCreateRegionView?,
  private val mAccountManagerRepo: AccountManagerRepositoryImpl
) : BasePresenterImpl(mServerCreateRegionView),
  ServerCreateRegionPresenter {

  /**
   * Searches through Cloud Images regions to see which ones the user has visibility to
   * and sends to the view
   */
  fun getRegions() {
    val userRegions: MutableList<Constants.Region> = ArrayList()
    for (region in ServersConstants.serversRegions) {
      val imagesKey: String = Constants.getEndpointKey(
        "cloudImages", region.getName()
      )
      val userData: String? =
        mAccountManagerRepo.getUserData(RackspaceCloudApplication.getRecentAccount(), imagesKey)
      // Null, empty and whitespace-only values all count as no access, so that region is skipped.
      if (!userData.isNullOrBlank()) {
        userRegions.add(region)
      }
    }

    // Called even when no region matches, so the view then receives an empty list.
    mServerCreateRegionView?.setRegionsToAdapter(userRegions)
  }

  override fun onClickRegionRowItem(region: Constants.Region) {
    if (region.allowsOnMetal)
      mServerCreateRegionView?.regionSelectedThatAllowsOnMetal(region)
    else
      mServerCreateRegionView?.regionSelectedThatDoesNotAllowsOnMetal(region)
  }

}
