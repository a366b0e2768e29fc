/*
 * Turns a successful device-list response string into an MFADevices object through
 * MFADevicesTranslator and hands it to the caller's success callback.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation
import com.dalvilio.cloudmobile.app.model.support.mfa.MFADevices
import com.dalvilio.cloudmobile.app.model.support.mfa.jsontranslator.MFADevicesTranslator

@Instrumented
class GetMfaDevicesResponseListener<in T>(private val callback: MFAServicesUtils.GetMFADevicesCallbacks) : Response.Listener<String> {

    override fun onResponse(response: String) {
        val translator = MFADevicesTranslator()
        // The string is parsed as a JSON object first, and a malformed body throws here before
        // onSuccess is reached.
        val devices: MFADevices = translator.parse(JSONObjectInstrumentation.init(response))
        callback.onSuccess(devices)
    }
}
