/*
 * Relays each support-screen click to exactly one method on the view's click-action interface,
 * with no logic of its own.
 */
package com.dalvilio.cloudmobile.app.features.support.Presenter

import com.dalvilio.cloudmobile.app.features.support.view.SupportViewOnClickActions

class SupportPresenter(supportViewOnClickActions: SupportViewOnClickActions){


    /**
     * Public and nullable; assigning null turns every click handler below into a no-op.
     */
    var viewOnClickActions: SupportViewOnClickActions? = supportViewOnClickActions
    fun callRackSpaceClicked() {
        viewOnClickActions?.onClickCallRackspace()
    }

    fun systemStatusClicked() {
        viewOnClickActions?.onClickSystemStatus()
    }

    fun feedbackClicked() {
        viewOnClickActions?.onClickFeedback()
    }

    fun aboutClicked() {
        viewOnClickActions?.onClickAbout()
    }

    /**
     * The profile click maps to the manage-account action on the view.
     */
    fun userProfileClicked() {
        viewOnClickActions?.onClickManageAccount()
    }

    fun viewDashboardClicked() {
        viewOnClickActions?.onClickViewDashboard()
    }


}
