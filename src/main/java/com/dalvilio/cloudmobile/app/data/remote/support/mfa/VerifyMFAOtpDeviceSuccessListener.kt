/*
 * Volley success listener for OTP device verification; it passes the raw response string to
 * VerifyOtpDeviceCallbacks.onSuccess without parsing it.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.VerifyOtpDeviceCallbacks

class VerifyMFAOtpDeviceSuccessListener(private val callback: VerifyOtpDeviceCallbacks)
    : Response.Listener<String>
{
    override fun onResponse(response: String)
    {
       callback.onSuccess(response)
    }
}
