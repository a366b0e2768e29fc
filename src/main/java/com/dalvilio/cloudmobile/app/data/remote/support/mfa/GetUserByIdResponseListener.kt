/*
 * Parses a successful user lookup response into a User through UserTranslator and passes it to the
 * caller's GetUserCallbacks success handler.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import com.android.volley.Response
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation
import com.dalvilio.cloudmobile.app.model.user.JsonTranslator.UserTranslator
import com.dalvilio.cloudmobile.app.model.user.User

@Instrumented
class GetUserByIdResponseListener<in T>(private val callback: MFAServicesUtils.GetUserCallbacks) : Response.Listener<String> {

    override fun onResponse(response: String) {
        val translator = UserTranslator()
        // The response must be a JSON object, and if parsing throws, onSuccess is not called.
        val user: User = translator.parse(JSONObjectInstrumentation.init(response))
        callback.onSuccess(user)
    }
}
