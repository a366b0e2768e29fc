package com.dalvilio.cloudmobile.app.features.support.view

/**
 * Interface for Support View Actions
 * It includes button's actions.
 */
interface SupportViewOnClickActions {


    /**
     * Handle View Dashboard action
     */
    fun onClickViewDashboard()

    /**
     * Handle System Status action
     */
    fun onClickSystemStatus()

    /**
     * Handle Manage Account action
     */
    fun onClickManageAccount()

    /**
     * Handle Feedback action
     */
    fun onClickFeedback()

    /**
     * Handle About action
     */
    fun onClickAbout()

    /**
     * Handle Call Rackspace action
      */
    fun onClickCallRackspace()
}
