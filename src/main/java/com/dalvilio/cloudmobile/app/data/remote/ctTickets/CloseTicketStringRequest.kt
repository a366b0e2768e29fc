/*
 * Builds the Volley request that closes a ticket, optionally with a rating. getBody writes the
 * status, and the score and comment unless the score is -1. getHeaders fetches an auth token from
 * the account manager and adds the service's Accept type.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import android.accounts.AccountManager

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONObject

class CloseTicketStringRequest(
    val service: ConsolidatedTicketsService,
    val npsScore: Int,
    val npsComment: String?,
    val ticketId: String,
    val callback: ConsolidatedTicketsServiceUtils.CloseTicketCallbacks,
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {
    override fun getBody(): ByteArray {
        val requestBodyJson = buildString {
            // A score of -1 means no rating is sent with the close request
            if (npsScore != -1) {
                // For a score of 8 and the comment ok, the body is {"status": "Closed","rating":
                // {"score": 8 ,"comment":"ok"}}; the score is written unquoted, so the rating
                // score is a JSON number.
                append("{")
                append("\"status\": \"Closed\",")
                append("\"rating\": {")
                append("\"score\": ")
                append(npsScore)
                append(" ,")
                append("\"comment\":")
                // JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and
                // control characters, so free text from the user keeps the JSON valid.
                append(JSONObject.quote(npsComment))
                append("}")
                append("}")
            } else {
                append("{\"status\": \"Closed\"}")
            }
        }

        return requestBodyJson.toByteArray(Charsets.UTF_8)
    }

    override fun getBodyContentType(): String {
        return service.PROTOCOL_CONTENT_TYPE
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val response = mutableMapOf<String, String>()

        // getResult blocks until the token is ready; passing true lets the account manager notify
        // the user when the credentials need attention.
        response[service.REQUEST_HEADER_X_AUTH_TOKEN] =
            service.mAccountManager.getAuthToken(
                service.mAccount,
                "com.dalvilio.cloudmobile",
                true,
                null,
                null
            ).result.getString(AccountManager.KEY_AUTHTOKEN)

        response["Accept"] = service.PROTOCOL_ACCEPT_TYPE

        return response
    }
}
