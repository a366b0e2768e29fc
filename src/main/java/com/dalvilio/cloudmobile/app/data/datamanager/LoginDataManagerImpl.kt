/*
 * Fulfils the merged login contract by routing each call to one of three collaborators given at
 * construction. Login operations go to the LoginRepository: the dedicated ticket preference,
 * password change, sign-in and MFA device lookup. Stored flags and settings go to the
 * PrefRepository. Saved-account data goes to the AccountManagerRepository. No method adds logic of
 * its own: return values come back exactly as the collaborator returns them, and the remaining
 * results arrive through the callbacks the caller supplies.
 */
package com.dalvilio.cloudmobile.app.data.datamanager

import android.content.Context

import com.dalvilio.cloudmobile.app.data.other.AccountManagerRepository
import com.dalvilio.cloudmobile.app.data.pref.PrefRepository
import com.dalvilio.cloudmobile.app.data.remote.login.LoginRepository
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils
import com.dalvilio.cloudmobile.app.model.support.mfa.MFADevices

class LoginDataManagerImpl () : LoginDataManager {

    /**
     * Stored at construction but never read by any method in this class.
     */
    lateinit var mContext: Context
    lateinit var mAccountManagerRepository: AccountManagerRepository
    lateinit var mPrefRepository: PrefRepository
    lateinit var mLoginRepository: LoginRepository

    /**
     * Use this constructor. With the empty primary constructor, all four lateinit fields stay
     * unset and the first call throws UninitializedPropertyAccessException.
     */
    constructor(context: Context, accountManagerRepository: AccountManagerRepository,
                prefRepository: PrefRepository, loginRepository: LoginRepository) : this() {
        mContext = context
        mAccountManagerRepository = accountManagerRepository
        mPrefRepository = prefRepository
        mLoginRepository = loginRepository
    }

    override fun getDedicatedTicketPref(callback: LoginRepository.DedicatedCTPref) {
        mLoginRepository.getDedicatedTicketPref(callback)
    }

    override fun userChangePassword(
        username: String,
        oldPassword: String,
        newPassword: String,
        callback: LoginRepository.ChangeUserPassword
    ) {
        mLoginRepository.userChangePassword(username, oldPassword, newPassword, callback)
    }

    /**
     * The nullable display name, auth type and actual password go to the repository in the same
     * order they arrive, without any checks.
     */
    override fun doUserLogin(
        username: String, password: String, displayName: String?, authType: Int?,
        actualPassword: String?, callback: LoginRepository.DoUserLogin
    ) {
        mLoginRepository.doUserLogin(username, password, displayName, authType, actualPassword, callback)
    }

    override fun doGetMFADevices(callback: MFAServicesUtils.GetMFADevicesCallbacks) {
        mLoginRepository.doGetMFADevices(callback)
    }

    /**
     * The login response is untyped. Although it comes from sign-in, saving it is handled by the
     * account-manager repository, not the login repository.
     */
    override fun setLoginResponseUserData(
        response: Any?,
        saveCredentialsEnabled: Boolean,
        callback: AccountManagerRepository.SaveUserAccount
    ) {
        mAccountManagerRepository.setLoginResponseUserData(response, saveCredentialsEnabled, callback)
    }

    /**
     * Session validity is read from stored preferences, not from saved accounts.
     */
    override fun isSessionValid(): Boolean {
        return mPrefRepository.isSessionValid()
    }

    override fun shouldSaveUserAccountOrNot(): Boolean {
        return mPrefRepository.shouldSaveUserAccountOrNot()
    }

    override fun isAppFirstOpen(): Boolean {
        return mPrefRepository.isAppFirstOpen()
    }

    override fun shouldHidePhonePin(hide: Boolean) {
        mPrefRepository.shouldHidePhonePin(hide)
    }

    override fun doSaveUserAccount(value: Boolean) {
        mPrefRepository.doSaveUserAccount(value)
    }

    override fun doSaveStagingEnvPref(isStaging: Boolean) {
        mPrefRepository.doSaveStagingEnvPref(isStaging)
    }

    override fun updateOnboardingPref() {
        mPrefRepository.updateOnboardingPref()
    }

    /**
     * The account is typed Any? and is passed through without any cast or null check. The same
     * holds for the other account methods below.
     */
    override fun getUserData(account: Any?, key: String): String? {
        return mAccountManagerRepository.getUserData(account, key)
    }

    override fun setUserData(account: Any?, key: String, value: String) {
        mAccountManagerRepository.setUserData(account, key, value)
    }

    override fun getUserPassword(account: Any?): String? {
        return mAccountManagerRepository.getUserPassword(account)
    }

    /**
     * Returns the array exactly as the account-manager repository provides it.
     */
    override fun getSavedAccounts(): Array<Any> {
        return mAccountManagerRepository.getSavedAccounts()
    }

    override fun hasSavedAccounts(): Boolean {
        return mAccountManagerRepository.hasSavedAccounts()
    }

    override fun removeSavedAccount(account: Any) {
        mAccountManagerRepository.removeSavedAccount(account)
    }

    /**
     * Removing local MFA data for a login response is handled by the account-manager repository.
     */
    override fun removeLocalEOtpIfRequired(response: Any?, devices: MFADevices) {
        mAccountManagerRepository.removeLocalEOtpIfRequired(response, devices)
    }

}
