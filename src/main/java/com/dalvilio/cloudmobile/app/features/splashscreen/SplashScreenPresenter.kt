/*
 * Declares the calls the splash activity makes on its presenter.
 */
package com.dalvilio.cloudmobile.app.features.splashscreen

import com.dalvilio.cloudmobile.app.features.base.BasePresenter

interface SplashScreenPresenter : BasePresenter{
    fun redirectUser()
    fun saveStagingPref(isStaging: Boolean)
}
