package com.dalvilio.cloudmobile.app.utils.support.mfa

import android.content.Context
import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.R
import org.json.JSONObject

/**
 * Turns a failed multi-factor request into a message for the user: the identity API's own
 * message when the error body has one (e.g. {"badRequest":{"code":400,"message":"..."}}),
 * otherwise a message for the kind of failure.
 */
class MFAErrorUtils(private val mContext: Context) {

    fun processErrorCode(error: VolleyError): String {
        val response = error.networkResponse
        if (response == null) {
            return mContext.getString(if (error is TimeoutError) R.string.timeout_error
                    else if (error is NoConnectionError) R.string.network_error else R.string.server_error)
        }
        try {
            val body = JSONObject(String(response.data))
            val fault = body.optJSONObject(body.keys().next())
            val message = fault?.optString("message")
            if (!message.isNullOrEmpty()) return message
        } catch (e: Exception) {
        }
        return if (response.statusCode >= 500) mContext.getString(R.string.server_error)
        else mContext.getString(R.string.multifactor_request_failed_error_txt, response.statusCode)
    }
}
