/*
 * Volley error listener for OTP device verification that forwards the VolleyError, unchanged, to
 * VerifyOtpDeviceCallbacks.onFailure so the caller can read the failure.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.VerifyOtpDeviceCallbacks

class VerifyMFAOtpDeviceErrorListener(private val callback: VerifyOtpDeviceCallbacks)
    : Response.ErrorListener
{
    override fun onErrorResponse(error: VolleyError)
    {
        callback.onFailure(error);
    }
}
