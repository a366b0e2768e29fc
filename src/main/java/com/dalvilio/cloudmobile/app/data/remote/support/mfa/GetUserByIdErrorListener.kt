/*
 * Hands any Volley error from the user lookup request, unchanged, to the caller's GetUserCallbacks
 * failure handler.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.android.volley.VolleyError

class GetUserByIdErrorListener(private val callback: MFAServicesUtils.GetUserCallbacks) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        callback.onFailure(error)
    }
}
