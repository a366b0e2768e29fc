/*
 * Hands any Volley error from the bypass-code request, unchanged, to the caller's
 * GenerateMFABypassCodesCallbacks failure handler.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.android.volley.VolleyError

class GenerateMfaBypassCodesErrorListener(private val callback: MFAServicesUtils.GenerateMFABypassCodesCallbacks) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        callback.onFailure(error)
    }
}
