/*
 * Reports success with no data, ignoring the response body.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response

/**
 * Any successful response counts as success, whatever its content.
 */
class RemoveMfaFromAccountResponseListener<in T>(private val callback: MFAServicesUtils.RemoveMFAFromAccountCallbacks) : Response.Listener<String> {

    override fun onResponse(response: String) {
        callback.onSuccess()
    }
}
