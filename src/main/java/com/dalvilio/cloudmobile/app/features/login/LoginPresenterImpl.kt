/*
 * Sign-in runs as a chain of nested callbacks. The data manager logs in, the response is handed to
 * setLoginResponseUserData, and that call reports back through doCheckMFADevices. It says whether
 * MFA devices should be checked and which user type signed in. The device check only prunes the
 * local embedded OTP, and navigation is not held back for it. Saved accounts cross the interface
 * as Any and are cast to android.accounts.Account here. Their stored user data (userType,
 * authenticatedBy, embeddedOtpDID, changePassword) is read and written through the data manager.
 */
package com.dalvilio.cloudmobile.app.features.login

import android.accounts.Account
import android.util.Patterns

import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.app.data.datamanager.LoginDataManager
import com.dalvilio.cloudmobile.app.data.other.AccountManagerRepository
import com.dalvilio.cloudmobile.app.data.remote.login.LoginRepository
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.support.mfa.MFADevices

/**
 * Login presenter: checks the form, signs in through the data manager, stores the signed-in account
 * and sends a dedicated user (userType "2") to DedicatedActivity after its ticket preferences are
 * read, every other user to MainActivity.
 */
class LoginPresenterImpl(loginView: LoginView, private val mDataManager: LoginDataManager)
    : BasePresenterImpl(loginView), LoginPresenter {

    /**
     * Cast from mView on every access. Calls through ?. are skipped whenever mView is null.
     */
    private val mLoginView: LoginView?
        get() = mView as LoginView?

    override fun userLogin(username: String, password: String, displayName: String?, authType: Int?, actualPassword: String?) {
        mDataManager.doUserLogin(username, password, displayName, authType, actualPassword, object : LoginRepository.DoUserLogin {
            override fun onSuccess(response: Any?, userType: Int?) {
                // Whether the account is kept on the device depends on the current
                // save-credentials setting.
                mDataManager.setLoginResponseUserData(response, isSaveCredentialsEnabled(), object : AccountManagerRepository.SaveUserAccount {
                    override fun doCheckMFADevices(check: Boolean, userType: String?) {
                        if (check) {
                            mDataManager.doGetMFADevices(object : MFAServicesUtils.GetMFADevicesCallbacks {
                                override fun onSuccess(devices: MFADevices) {
                                    mDataManager.removeLocalEOtpIfRequired(response, devices)
                                }

                                // A failed device lookup is ignored, and sign-in continues to the
                                // next screen.
                                override fun onFailure(error: VolleyError) {
                                }
                            })
                        }
                        // The userType compared here is this callback's String, which shadows the
                        // Int from onSuccess.
                        if (userType == "2") {
                            mDataManager.getDedicatedTicketPref(object : LoginRepository.DedicatedCTPref {
                                // A dedicated user is routed only after the ticket preferences
                                // have been read.
                                override fun onResult() {
                                    mLoginView?.showDedicatedActivity()
                                }
                            })
                        } else {
                            mLoginView?.showMainActivity()
                        }
                    }
                })
            }

            override fun onFailure(failure: Any?) {
                // authType is passed along so the view can choose the error to show for that
                // sign-in type.
                mLoginView?.showLoginError(failure, authType)
            }
        })
    }

    override fun areLoginFieldsValid(username: String, password: String): Boolean {
        // The username must contain some non-space character, but the password is rejected only
        // when it is empty. So "   " fails as a username yet passes as a password.
        if (username.isBlank()) {
            mLoginView?.showNoUsernameError()
            return false
        }
        if (password.isEmpty()) {
            mLoginView?.showNoPasswordError()
            return false
        }
        return true
    }

    override fun isEmailUsedForUsername(username: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(username.trim()).matches()
    }

    override fun getSavedDedicatedAccounts(): ArrayList<Any> {
        // An account without a stored userType reads as null, which is not "2", so it lands in the
        // cloud list.
        return ArrayList(mDataManager.getSavedAccounts().filter { getUserData(it, "userType") == "2" })
    }

    override fun getSavedCloudAccounts(): ArrayList<Any> {
        return ArrayList(mDataManager.getSavedAccounts().filter { getUserData(it, "userType") != "2" })
    }

    override fun hasSavedAccounts(): Boolean {
        return mDataManager.hasSavedAccounts()
    }

    override fun removeSavedAccount(account: Any) {
        mDataManager.removeSavedAccount(account)
    }

    /** Multi-factor is on when the last sign-in of the account used more than one factor. */
    override fun isMFAEnabled(account: Any): Boolean {
        // True when authenticatedBy holds more than one comma-separated entry, as in "a,b", or
        // when an embeddedOtpDID is stored at all.
        return getUserData(account, "authenticatedBy")?.contains(",") == true
                || getUserData(account, "embeddedOtpDID") != null
    }

    override fun isSaveCredentialsEnabled(): Boolean {
        return mDataManager.shouldSaveUserAccountOrNot()
    }

    override fun updateSaveCredentialsPref(value: Boolean) {
        mDataManager.doSaveUserAccount(value)
    }

    override fun getUserData(account: Any, key: String): String? {
        // A value that is not an android.accounts.Account throws ClassCastException here. The same
        // holds for the two methods below.
        return mDataManager.getUserData(account as Account, key)
    }

    override fun setUserData(account: Any, key: String, value: String) {
        mDataManager.setUserData(account as Account, key, value)
    }

    override fun getUserPassword(account: Any): String? {
        return mDataManager.getUserPassword(account as Account)
    }

    /** After a change, a saved account no longer asks for a new password. */
    override fun userChangePassword(username: String, oldPassword: String, newPassword: String, callback: LoginRepository.ChangeUserPassword) {
        mDataManager.userChangePassword(username, oldPassword, newPassword, object : LoginRepository.ChangeUserPassword {
            override fun onSuccess() {
                // Account equality compares name and type, so this type string must match the one
                // the saved accounts were stored with.
                val account = Account(username, "com.dalvilio.cloudmobile")
                if (mDataManager.getSavedAccounts().contains(account)) {
                    // Only accounts already saved on the device are changed.
                    mDataManager.setUserData(account, "changePassword", "false")
                }
                // The caller is told about success only after the flag has been cleared.
                callback.onSuccess()
            }

            override fun onFailure() {
                callback.onFailure()
            }
        })
    }
}
