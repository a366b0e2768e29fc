/*
 * Forwards each Volley error from the SMS device verification request unchanged to the callback's
 * onFailure.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.android.volley.VolleyError

class VerifySmsDeviceErrorListener(private val callback: MFAServicesUtils.VerifySmsDeviceCallbacks) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        callback.onFailure(error)
    }
}
