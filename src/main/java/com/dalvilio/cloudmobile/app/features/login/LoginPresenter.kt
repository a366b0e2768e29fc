/*
 * Lists what a login presenter offers the view: field checks, login, saved dedicated and cloud
 * account lists, account removal, MFA and save-credentials settings, per-account data and
 * passwords, and password changes. Accounts are typed as Any, so each implementation decides what
 * account objects it accepts. Password change results come back through a
 * LoginRepository.ChangeUserPassword callback.
 */
package com.dalvilio.cloudmobile.app.features.login

import com.dalvilio.cloudmobile.app.data.remote.login.LoginRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenter

interface LoginPresenter : BasePresenter {
    fun userLogin(username: String, password: String, displayName: String?, authType: Int?, actualPassword: String?)
    fun areLoginFieldsValid(username: String, password: String): Boolean
    fun isEmailUsedForUsername(username: String): Boolean

    fun getSavedDedicatedAccounts(): ArrayList<Any>
    fun getSavedCloudAccounts(): ArrayList<Any>

    fun hasSavedAccounts(): Boolean

    fun removeSavedAccount(account: Any)

    fun isMFAEnabled(account: Any): Boolean

    fun isSaveCredentialsEnabled(): Boolean
    fun updateSaveCredentialsPref(value: Boolean)

    fun getUserData(account: Any, key: String): String?
    fun setUserData(account: Any, key: String, value: String)

    fun getUserPassword(account: Any): String?
    fun userChangePassword(username: String, oldPassword: String, newPassword: String, callback: LoginRepository.ChangeUserPassword)
}
