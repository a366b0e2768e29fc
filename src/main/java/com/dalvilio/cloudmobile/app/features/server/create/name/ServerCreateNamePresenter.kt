/*
 * Presenter contract: checks a server name and reports whether it is acceptable.
 */
package com.dalvilio.cloudmobile.app.features.server.create.name

import com.dalvilio.cloudmobile.app.features.base.BasePresenter

interface ServerCreateNamePresenter : BasePresenter {
    fun isServerNameFieldValid(serverName: String): Boolean
}
