/*
 * Callbacks the splash presenter uses to route the user, show the forced-update dialog and close
 * the splash screen.
 */
package com.dalvilio.cloudmobile.app.features.splashscreen

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView

interface SplashScreenView : BaseMvpView {
    fun showOnboarding()
    fun showMainActivity()
    fun showLoginScreen()
    fun showForceUpdateDialog(forceUpdateChangeLog: String)
    fun finishSplashScreen()
}
