/*
 * Hands any Volley error from the OTP device removal request, unchanged, to the caller's
 * DeleteOTPDeviceCallbacks failure handler.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.android.volley.VolleyError

class RemoveMfaOtpDeviceErrorListener(private val callback: MFAServicesUtils.DeleteOTPDeviceCallbacks) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        callback.onFailure(error)
    }
}
