/*
 * Volley success listener for the MFA settings update that forwards the unparsed response string
 * to UpdateMFASettingsCallbacks.onSuccess.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.UpdateMFASettingsCallbacks

class UpdateMFASettingsSuccessListener(private val callback: UpdateMFASettingsCallbacks) : Response.Listener<String>
{
    override fun onResponse(response: String)
    {
        // Report the response to the caller.
        callback.onSuccess(response);
    }
}
