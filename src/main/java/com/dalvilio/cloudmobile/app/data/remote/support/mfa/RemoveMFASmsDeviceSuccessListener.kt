/*
 * Volley success listener for SMS-device removal; the response text is ignored and only
 * DeleteSMSDeviceCallbacks.onSuccess() is called.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.DeleteSMSDeviceCallbacks

class RemoveMFASmsDeviceSuccessListener(private val callback: DeleteSMSDeviceCallbacks)
    : Response.Listener<String>
{
    override fun onResponse(response: String)
    {
       callback.onSuccess()
    }
}
