/*
 * Ignores its service argument and reports the download's path as
 * appPath/tickets/ticketId/fileName, e.g. /files/tickets/42/a.pdf.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import java.io.File

class DownloadAttachmentSuccessLambda2(
    val outer: DownloadAttachmentRequest,
    val appPath: File
) : Function1<ConsolidatedTicketsService, Unit> {
    override fun invoke(it: ConsolidatedTicketsService) {
        outer.callback.onSuccess(appPath.path + "/tickets/" + outer.ticketId + "/" + outer.fileName)
    }
}
