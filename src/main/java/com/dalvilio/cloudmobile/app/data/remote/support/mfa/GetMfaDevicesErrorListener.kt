/*
 * Hands any Volley error from the MFA device list request, unchanged, to the caller's
 * GetMFADevicesCallbacks failure handler.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.android.volley.VolleyError

class GetMfaDevicesErrorListener(private val callback: MFAServicesUtils.GetMFADevicesCallbacks) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        callback.onFailure(error)
    }
}
