package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response

@Suppress("FunctionName")
fun AddAttachmentErrorListener() = Response.ErrorListener() {
    // Only prints the stack trace. No callback is told that the upload failed.
    it.printStackTrace()
}
