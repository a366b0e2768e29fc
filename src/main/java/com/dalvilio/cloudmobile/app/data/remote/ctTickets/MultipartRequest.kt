package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.io.ByteArrayOutputStream

/**
 * A multipart/form-data POST: the text fields of getParams() followed by the file parts of
 * getByteData(). The raw NetworkResponse is handed to the listener.
 */
open class MultipartRequest(method: Int, url: String,
                            private val mListener: Response.Listener<NetworkResponse>,
                            errorListener: Response.ErrorListener) :
        Request<NetworkResponse>(method, url, errorListener) {

    private val boundary = "apiclient-" + System.currentTimeMillis()

    /** A file part: its file name, its bytes and its MIME type. */
    class MultipartData(val fileName: String, val content: ByteArray, val mimeType: String)

    /** The file parts, keyed by form field name. */
    open fun getByteData(): MutableMap<String, MultipartData>? = null

    override fun getBodyContentType(): String = "multipart/form-data;boundary=$boundary"

    override fun getBody(): ByteArray {
        val out = ByteArrayOutputStream()
        params?.forEach { (name, value) ->
            out.write(("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n").toByteArray())
        }
        getByteData()?.forEach { (name, data) ->
            out.write(("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"${data.fileName}\"\r\n" +
                    "Content-Type: ${data.mimeType}\r\n\r\n").toByteArray())
            out.write(data.content)
            out.write("\r\n".toByteArray())
        }
        out.write("--$boundary--\r\n".toByteArray())
        return out.toByteArray()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<NetworkResponse> {
        return try {
            Response.success(response, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: Exception) {
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: NetworkResponse) {
        mListener.onResponse(response)
    }
}
