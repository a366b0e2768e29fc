/*
 * Volley success listener for the verification-code request that hands the raw response string,
 * unparsed, to GetVerificationCodeForDeviceCallbacks.onSuccess.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.GetVerificationCodeForDeviceCallbacks

class SendVerificationCodeForMFASmsDeviceSuccessListener(private val callback: GetVerificationCodeForDeviceCallbacks)
    : Response.Listener<String>
{
    override fun onResponse(response: String)
    {
       callback.onSuccess(response)
    }
}
