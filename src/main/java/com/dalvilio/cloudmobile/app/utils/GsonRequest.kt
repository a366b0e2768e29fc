/*
 * A Volley request that sends an optional raw body and decodes the reply with Gson into the given
 * class. Construction captures the application's current account and an AccountManager. Each time
 * Volley asks for headers, getHeaders blocks to fetch an auth token and adds it to the caller's
 * header map. parseNetworkResponse decodes the response bytes and turns decoding failures into
 * ParseError, so they reach the error listener, while deliverResponse passes successes to the
 * listener.
 */
package com.dalvilio.cloudmobile.app.utils

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.newrelic.agent.android.instrumentation.Instrumented
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/**
 * Reusable Custom Request Class for different Networks Requests
 * Any Network Req : that has Response Processed by Google's GSon
 */
@Instrumented
class GsonRequest<T>( mContext: Context,
    method: Int,
    url: String,
    contentType: String?,
    mBody: String?,
    clazz: Class<T>,
    headers: MutableMap<String, String>,
    listener: Response.Listener<T>,
    errorListener : Response.ErrorListener) : Request<T>(method, url, errorListener) {

    private val clazz: Class<T>
    val contentType: String?
    private val mBody: String?
    private val headers: MutableMap<String, String>
    private val gson: Gson = Gson()

    val mAccount: Account?
    val mAccountManager: AccountManager

    private val listener: Response.Listener<T>

    /**
     * Constructor
     * @param url URL of the request to make
     * @param clazz Relevant class object, for Gson's reflection
     * @param headers Map of request headers
     */
    init {
        // This cast fails if the application is of another type. The account is read once here, so
        // an account switch after construction does not affect this request.
        val app = mContext.applicationContext as RackspaceCloudApplication
        mAccount = app.currentAccount

        mAccountManager = AccountManager.get(mContext)

        this.clazz = clazz
        this.headers = headers
        this.contentType = contentType
        this.listener = listener
        this.mBody = mBody
    }

    /**
     * This charset serves both as the default in the content type and as the fallback when a
     * response names no charset.
     */
    private val PROTOCOL_CHARSET = "utf-8"
    private val PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET)

    override fun deliverResponse(response: T) {
        listener.onResponse(response)
    }

    @Throws(AuthFailureError::class)
    override fun getBody(): ByteArray {
        // With no body given, this falls back to Volley's default body.
        return mBody?.let {
            mBody.toByteArray()
        } ?: super.getBody()
    }
    /**
     * Content Type - the given content type, or JSON when none was given
     */
    override fun getBodyContentType(): String {
        // For example, a null contentType yields "application/json; charset=utf-8".
        return contentType ?: PROTOCOL_CONTENT_TYPE
    }

    private val REQUEST_HEADER_X_AUTH_TOKEN = "X-Auth-Token"
    override fun getHeaders(): Map<String, String> {
        // Calling .result waits for the token; Volley calls getHeaders on its network thread. The
        // put changes the map passed in by the caller and replaces any earlier X-Auth-Token.
        headers.put(REQUEST_HEADER_X_AUTH_TOKEN,
            mAccountManager.getAuthToken(mAccount, "com.dalvilio.cloudmobile", true, null, null).result.getString(AccountManager.KEY_AUTHTOKEN))

        return headers
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<T> {
        try {
            // A null response or missing data is decoded as an empty byte array.
            var jsonString = String(
                response?.data ?: ByteArray(0),
                Charset.forName(HttpHeaderParser.parseCharset(response?.headers, PROTOCOL_CHARSET))
            )
            // The cache headers of the response decide how Volley caches this result.
            return Response.success(
                gson.fromJson(jsonString, clazz),
                HttpHeaderParser.parseCacheHeaders(response)
            )
        } catch (e: UnsupportedEncodingException) {
            // Both failure kinds are wrapped the same way, so callers see a ParseError either way.
            return Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            return Response.error(ParseError(e))
        }
    }
}
