/*
 * Volley error listener for the MFA SMS-device removal call; it passes the VolleyError as received
 * to DeleteSMSDeviceCallbacks.onFailure and does nothing else.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.DeleteSMSDeviceCallbacks

class RemoveMFASmsDeviceErrorListener(private val callback: DeleteSMSDeviceCallbacks)
    : Response.ErrorListener
{
    override fun onErrorResponse(error: VolleyError)
    {
        callback.onFailure(error);
    }
}
