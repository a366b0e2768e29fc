/*
 * Hands any Volley error from the remove-MFA request, unchanged, to the caller's
 * RemoveMFAFromAccountCallbacks failure handler.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.android.volley.VolleyError

class RemoveMfaFromAccountErrorListener(private val callback: MFAServicesUtils.RemoveMFAFromAccountCallbacks) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        callback.onFailure(error)
    }
}
