/*
 * Declares the callbacks a create-server image-type screen must provide: receiving OS types, the
 * volume and non-volume OS-type clicks, and load failure.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView
import com.dalvilio.cloudmobile.servers.ServersConstants

interface ServerCreateImageTypeView : BaseMvpView {

    fun setOSTypesToAdapter(osType: Array<Any>)

    fun onClickVolumeOSType(osType: ServersConstants.OSType)

    fun onClickNonVolumeOSType(osType: ServersConstants.OSType)

    fun getOSTypesFailed()
}
