package com.dalvilio.cloudmobile.app.data.remote.ctTickets

/**
 * What a download hands to its result steps (DownloadAttachmentSuccessLambda and
 * DownloadAttachmentFailureLambda): the caller's callback and the ticket and file it asked for.
 */
class DownloadAttachmentRequest(
    val callback: ConsolidatedTicketsServiceUtils.DownloadAttachmentCallbacks,
    val ticketId: String,
    val fileName: String
)
