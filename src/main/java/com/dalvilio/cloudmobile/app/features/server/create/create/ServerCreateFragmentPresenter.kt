/*
 * Presenter contract for the create step: it submits a server for creation and decides which
 * advanced options the view reveals.
 */
package com.dalvilio.cloudmobile.app.features.server.create.create

import com.dalvilio.cloudmobile.app.features.base.BasePresenter
import com.dalvilio.cloudmobile.app.model.server.CloudServer

interface ServerCreateFragmentPresenter : BasePresenter {
    fun attemptCreateServer(mCloudServer: CloudServer.Server)
    fun shouldShowAdvancedOptions(osTypeCode: Int?, configOptions: String?)
}
