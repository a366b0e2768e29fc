/*
 * Declares what the distro screen asks of its presenter: load distro types for a server, OS type
 * and account, and handle a tapped row.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image.distro

import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.servers.ServersConstants

interface ServerCreateImageDistroPresenter : BasePresenter {

    fun getDistroTypes(mCloudServer: CloudServer.Server?, osType: ServersConstants.OSType?, accountName: String)

    fun onClickDistroTypeRowItem(distroType: CloudServer.ServerImageDistro)

}
