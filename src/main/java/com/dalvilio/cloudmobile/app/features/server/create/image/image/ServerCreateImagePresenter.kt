/*
 * Sets what the image-selection screen asks of its presenter: load the images for a server, OS
 * type and distro under an account, and handle a tapped image row.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image.image

import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.servers.ServersConstants

interface ServerCreateImagePresenter : BasePresenter {
    fun onClickImageRowItem(image: CloudServer.ServerImage)
    /**
     * The OS type and distro may be null because the fragment passes whatever its arguments held.
     */
    fun getImages(mCloudServer: CloudServer.Server?, osType: ServersConstants.OSType?, distroType: CloudServer.ServerImageDistro?, accountName: String)
}
