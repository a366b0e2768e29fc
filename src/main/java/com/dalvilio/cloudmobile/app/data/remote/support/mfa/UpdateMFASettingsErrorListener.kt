/*
 * Volley error listener for the MFA settings update request that passes the VolleyError straight
 * to UpdateMFASettingsCallbacks.onFailure without inspecting or wrapping it.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.UpdateMFASettingsCallbacks

class UpdateMFASettingsErrorListener(private val callback: UpdateMFASettingsCallbacks) : Response.ErrorListener
{
    override fun onErrorResponse(error: VolleyError)
    {
        // Report the error to the caller.
        callback.onFailure(error);
    }
}
