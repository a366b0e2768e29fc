package com.dalvilio.cloudmobile.app.features.support.view

/**
 * Interface for Account Settings View Actions
 * It includes button's actions.
 */
interface AccountSettingsView {


    /**
     * Handle Change Password button click action
     */
    fun onClickChangePassword()

    /**
     * Handle Support Pin button click action
     */
    fun onClickSupportPin()

    /**
     * Handle Forget Password button click action
     */
    fun onClickForgetPassword()

    /**
     * Handle Multi Factor Settings button click action
     */
    fun onClickMultiFactorSettings()

    /**
     * Show a Pop up
     */
    fun showPopUp()
}
