/*
 * Defines what the image-type screen asks of its presenter: loading OS types for a server and
 * handling a tapped row.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image

import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.servers.ServersConstants

interface ServerCreateImageTypePresenter: BasePresenter {
    fun getOSTypes(mCloudServer: CloudServer.Server)
    fun onClickOsTypeRowItem(osType: ServersConstants.OSType)
}
