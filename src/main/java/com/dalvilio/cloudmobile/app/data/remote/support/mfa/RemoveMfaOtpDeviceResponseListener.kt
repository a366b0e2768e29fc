/*
 * Reports success with no data, ignoring the response body.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response

/**
 * Any successful response counts as success, whatever its content.
 */
class RemoveMfaOtpDeviceResponseListener<in T>(private val callback: MFAServicesUtils.DeleteOTPDeviceCallbacks) : Response.Listener<String> {

    override fun onResponse(response: String) {
        callback.onSuccess()
    }
}
