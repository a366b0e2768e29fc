/*
 * Ignores its service argument and reports a failed download through the outer request's callback.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

class DownloadAttachmentFailureLambda(
    val outer: DownloadAttachmentRequest
) : Function1<ConsolidatedTicketsService, Unit> {
    override fun invoke(it: ConsolidatedTicketsService) {
        outer.callback.onFailure()
    }
}
