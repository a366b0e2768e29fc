package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import com.android.volley.Response

@Suppress("FunctionName")
fun AddAttachmentErrorListener(callback: ConsolidatedTicketsServiceUtils.AddAttachmentsCallbacks) = Response.ErrorListener() {
    // Prints the stack trace and tells the caller that the upload failed.
    it.printStackTrace()
    callback.onFailure()
}
