package com.dalvilio.cloudmobile.app.data.remote.ctTickets

class DownloadAttachmentFailureLambda(
    val outer: ConsolidatedTicketsServiceDownloadAttachment1
) : Function1<ConsolidatedTicketsService, Unit> {
    /**
     * The service argument is ignored, and only a bare failure is forwarded.
     */
    override fun invoke(it: ConsolidatedTicketsService) {
        outer.callback.onFailure()
    }
}
