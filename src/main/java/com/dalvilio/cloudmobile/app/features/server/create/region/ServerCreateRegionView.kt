/*
 * View contract for a region screen: it receives the region list and learns whether a picked
 * region allows on-metal servers.
 */
package com.dalvilio.cloudmobile.app.features.server.create.region

import com.dalvilio.cloudmobile.Constants.Region
import com.dalvilio.cloudmobile.app.features.base.BaseMvpView

interface ServerCreateRegionView : BaseMvpView {

    fun setRegionsToAdapter(list: List<Region>)
    fun regionSelectedThatDoesNotAllowsOnMetal(region: Region)
    fun regionSelectedThatAllowsOnMetal(region: Region)
}
