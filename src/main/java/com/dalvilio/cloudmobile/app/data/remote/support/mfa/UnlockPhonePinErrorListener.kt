/*
 * Volley error listener for the phone PIN unlock request; the error, which may be null here, is
 * dropped and onFailure() receives no details.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.UnlockPhonePinCallbacks

class UnlockPhonePinErrorListener(private val callback: UnlockPhonePinCallbacks) : Response.ErrorListener
{
    override fun onErrorResponse(error: VolleyError?)
    {
        // Report that unlocking the phone PIN failed.
        callback.onFailure();
    }
}
