/*
 * Any name that is not blank enables the view's Continue button and returns true. An empty or
 * whitespace-only name disables the button and returns false. When there is no view, only the
 * result is returned.
 */
package com.dalvilio.cloudmobile.app.features.server.create.name

import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl

class ServerCreateNamePresenterImpl(private var mServerCreateNameView: ServerCreateNameView?) 
        : BasePresenterImpl(mServerCreateNameView), ServerCreateNamePresenter {

    override fun isServerNameFieldValid(serverName: String): Boolean {
        if (serverName.isNotBlank()) {
            mServerCreateNameView?.enableCreateNameContinueButton()
            return true
        }

        mServerCreateNameView?.disableCreateNameContinueButton()
        return false
    }
}
