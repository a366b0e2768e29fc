/*
 * Hands the raw response string of a successful SMS device verification straight to the callback's
 * onSuccess.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response

class VerifySmsDeviceResponseListener(private val callback: MFAServicesUtils.VerifySmsDeviceCallbacks) : Response.Listener<String> {

    override fun onResponse(response: String) {
        callback.onSuccess(response)
    }
}
