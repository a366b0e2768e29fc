/*
 * Screen actions a presenter triggers: showing field errors, opening the main or dedicated
 * screens, showing the email dialog, and reporting login failures.
 */
package com.dalvilio.cloudmobile.app.features.login

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView

interface LoginView : BaseMvpView {
    fun showNoUsernameError()
    fun showNoPasswordError()

    fun showMainActivity()
    fun showDedicatedActivity()

    fun showEmailLoginDialog()

    fun showLoginError(failureBundle: Any?, authType : Int?)
}
