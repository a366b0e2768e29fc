/*
 * Declares the login contract: user login, MFA device lookup, dedicated ticket preference fetch
 * and password change. Each call reports back through a callback interface instead of a return
 * value.
 */
package com.dalvilio.cloudmobile.app.data.remote.login

import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils

interface LoginRepository {

    fun doUserLogin(username: String, password: String, displayName: String?, authType: Int?, actualPassword: String?, callback: DoUserLogin)

    fun doGetMFADevices(callback: MFAServicesUtils.GetMFADevicesCallbacks)

    fun getDedicatedTicketPref(callback: DedicatedCTPref)

    interface DoUserLogin {
        // userType is passed apart from the response so callers can branch on the account kind
        // without unpacking the result.
        fun onSuccess(response: Any?, userType: Int?)
        fun onFailure(failure: Any?)
    }

    interface DedicatedCTPref {
        fun onResult()
    }

    fun userChangePassword(username: String, oldPassword: String, newPassword: String, callback: ChangeUserPassword)

    interface ChangeUserPassword {
        fun onSuccess()
        fun onFailure()
    }

}
