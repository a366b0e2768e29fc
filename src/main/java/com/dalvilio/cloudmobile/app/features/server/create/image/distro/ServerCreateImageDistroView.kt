/*
 * Callbacks through which the presenter delivers the distro list or a failure and passes a tapped
 * distro to the screen.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image.distro

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView
import com.dalvilio.cloudmobile.app.model.server.CloudServer

interface ServerCreateImageDistroView : BaseMvpView {

    fun setDistroTypesToAdapter(distroTypes: Array<Any>)
    fun getDistroTypesFailed()
    fun onClickDistroType(distroType: CloudServer.ServerImageDistro)

}
