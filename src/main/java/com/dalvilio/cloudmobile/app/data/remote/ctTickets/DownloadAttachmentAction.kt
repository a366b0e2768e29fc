/*
 * Runs as an Anko async block that makes a ticket attachment available as a local file at
 * tickets/<ticketId>/<fileName> under the app's external files folder. First it rejects names that
 * would resolve outside that folder. Then it returns a copy already on disk without using the
 * network, and otherwise downloads the whole URL into memory and writes it out. Each outcome is
 * posted to the UI thread through the callback, and on success the callback gets the local path.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.net.URL

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class DownloadAttachmentAction(private val service: ConsolidatedTicketsService,
                               private val ticketId: String,
                               private val fileName: String,
                               private val callback: ConsolidatedTicketsServiceUtils.DownloadAttachmentCallbacks,
                               private val attachmentUrl: String):(AnkoAsyncContext<ConsolidatedTicketsService>) -> Unit {
    override fun invoke(p1: AnkoAsyncContext<ConsolidatedTicketsService>) {
        val path: File = service.mContext.getExternalFilesDir(null)
        val fullAttachmentPath = path.path + "/tickets/" + ticketId + "/" + fileName
        val ticketsDir = File(path.path + "/tickets")
        val ticketDir = File(path.path + "/tickets/" + ticketId)
        // Canonical paths resolve ".." and links; e.g. a fileName of "../x" for ticket 42 resolves
        // to tickets/x, which fails the second check and ends in onFailure.
        if (!isWithin(ticketsDir, ticketDir) || !isWithin(ticketDir, File(fullAttachmentPath))) {
            p1.uiThread {
                callback.onFailure()
            }
            return
        }
        // A copy counts as cached whenever the file exists, whatever its size or age.
        if (File(fullAttachmentPath).exists()) {
            p1.uiThread {
                callback.onSuccess(url = fullAttachmentPath)
            }
        } else {
            try {
                val url = URL(attachmentUrl)
                val httpConn = url.openConnection()
                // Connecting here makes connection errors surface before any file is created; they
                // land in the outer catch.
                httpConn.connect()

                try {
                    val saveFilePath = path.path + "/tickets/" + ticketId + "/" + fileName
                    val file = File(saveFilePath)
                    // The whole body is read into memory before writing, so a failed read leaves
                    // no partial file on disk.
                    val byteText = BufferedInputStream(url.openStream()).use { it.readBytes() }
                    // This creates tickets/<ticketId> on the first download for that ticket;
                    // writeBytes then replaces any earlier content.
                    file.parentFile.mkdirs()
                    file.createNewFile()
                    file.writeBytes(byteText)
                    // Rewrite the file until its content has actually been stored
                    while (file.length() <= 1 && byteText.size > 1) {
                        file.delete()
                        file.createNewFile()
                        file.writeBytes(byteText)
                    }
                    p1.uiThread {
                        callback.onSuccess(
                                url = fullAttachmentPath)
                    }

                } catch (e: IOException) {
                    p1.uiThread {
                        callback.onFailure()
                    }
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                p1.uiThread {
                    callback.onFailure()
                }
            }
        }
    }

    /**
     * Appending the separator stops a sibling such as "tickets2" from matching "tickets", and it
     * also rejects base itself; a canonicalPath IOException counts as outside.
     */
    private fun isWithin(base: File, file: File): Boolean {
        return try {
            file.canonicalPath.startsWith(base.canonicalPath + File.separator)
        } catch (e: IOException) {
            false
        }
    }
}
