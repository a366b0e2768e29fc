/*
 * Callbacks the presenter uses to mark which server type was chosen before.
 */
package com.dalvilio.cloudmobile.app.features.server.create.region

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView

interface ServerCreateRegionTypeView : BaseMvpView {
    fun onVirtualServerWasPreviouslySelected()
    fun onMetalServerWasPreviouslySelected()
}
