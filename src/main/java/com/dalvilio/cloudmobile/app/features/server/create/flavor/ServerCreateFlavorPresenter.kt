/*
 * Contract for the flavor presenter: loading flavors for a server and account, plus two checks on
 * the chosen flavor's bootable volume string and its flavor class.
 */
package com.dalvilio.cloudmobile.app.features.server.create.flavor

import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.app.model.server.CloudServer

interface ServerCreateFlavorPresenter : BasePresenter {
    fun getFlavors(mCloudServer: CloudServer.Server?, accountName: String)
    fun checkIfBootableVolumeStringNeedsFixing(currentFlavor: CloudServer.ServerFlavor?, bootSourceString: String)
    fun checkIfIsVisibleByFlavorClass(isVirtualServer: Boolean, currentFlavor: CloudServer.ServerFlavorClass)
}
