/*
 * Volley error listener for the request that sends a verification code to an MFA SMS device; it
 * forwards the VolleyError unchanged to GetVerificationCodeForDeviceCallbacks.onFailure.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.GetVerificationCodeForDeviceCallbacks

class SendVerificationCodeForMFASmsDeviceErrorListener(private val callback: GetVerificationCodeForDeviceCallbacks)
    : Response.ErrorListener
{
    override fun onErrorResponse(error: VolleyError)
    {
        callback.onFailure(error);
    }
}
