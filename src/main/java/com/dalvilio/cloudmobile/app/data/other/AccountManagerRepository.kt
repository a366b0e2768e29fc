/*
 * Defines account-storage operations: listing, saving and removing saved accounts, and reading or
 * writing per-account key/value data and passwords.
 */
package com.dalvilio.cloudmobile.app.data.other

import com.dalvilio.cloudmobile.app.model.support.mfa.MFADevices

interface AccountManagerRepository {
    ///\interface SaveUserAccount
    interface SaveUserAccount {
        ///\brief doCheckMFADevices
        ///\param check
        ///\param userType
        ///\ return void
        fun doCheckMFADevices(check: Boolean, userType: String?)
    }

    /// Account checks
    fun getSavedAccounts(): Array<Any>
    fun hasSavedAccounts(): Boolean

    /**
     * The outcome is reported through the SaveUserAccount callback rather than a return value.
     */
    fun setLoginResponseUserData(response: Any?, saveCredentialsEnabled: Boolean, callback: SaveUserAccount)
    fun removeSavedAccount(account: Any)
    fun removeLocalEOtpIfRequired(response: Any?, devices: MFADevices)

    /// Misc account info
    fun setUserData(account: Any?, key: String, value: String)
    /**
     * Both account and the result are nullable. Accounts are untyped Any here, so implementations
     * decide which concrete account type they accept.
     */
    fun getUserData(account: Any?, key: String): String?
    fun getUserPassword(account: Any?): String?
}
