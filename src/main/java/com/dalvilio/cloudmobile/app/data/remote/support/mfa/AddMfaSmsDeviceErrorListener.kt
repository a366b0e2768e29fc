/*
 * Hands any Volley error from the add-SMS-device request, unchanged, to the caller's
 * AddSMSDeviceCallbacks failure handler.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.android.volley.VolleyError

class AddMfaSmsDeviceErrorListener(private val callback: MFAServicesUtils.AddSMSDeviceCallbacks) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        callback.onFailure(error)
    }
}
