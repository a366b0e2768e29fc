/*
 * Declares the phone PIN update, whose outcome arrives through onSuccess or onFailure.
 */
package com.dalvilio.cloudmobile.app.data.remote.support

interface SupportRepository {
    fun doUpdatePhonePin(phonePin: String, callback: UpdatePhonePinCallbacks)

    interface UpdatePhonePinCallbacks {
        fun onSuccess()
        fun onFailure()
    }
}
