/*
 * Forwards each account-settings button click to one matching view callback; the view is held in a
 * nullable property, so clicks do nothing once it is set to null.
 */
package com.dalvilio.cloudmobile.app.features.support.Presenter

import com.dalvilio.cloudmobile.app.features.support.view.AccountSettingsView

class AccountSettingsPresenter(accountSettingsView: AccountSettingsView) {


    var view: AccountSettingsView? = accountSettingsView
    fun supportPinClicked() {
        view?.onClickSupportPin()
    }

    fun changePasswordButtonClicked() {
        view?.onClickChangePassword()
    }
     fun forgetLoginButtonClicked() {
        view?.onClickForgetPassword()
    }

    fun mfaButtonClicked() {
        view?.onClickMultiFactorSettings()
    }
}
