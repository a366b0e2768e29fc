/*
 * Volley success listener for the phone PIN unlock request; the response, possibly null, is never
 * read and only onSuccess() is signalled.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.UnlockPhonePinCallbacks

class UnlockPhonePinSuccessListener(private val callback: UnlockPhonePinCallbacks)
    : Response.Listener<String>
{
    override fun onResponse(response: String?)
    {
        // Report that the phone PIN was unlocked.
        callback.onSuccess();
    }
}
