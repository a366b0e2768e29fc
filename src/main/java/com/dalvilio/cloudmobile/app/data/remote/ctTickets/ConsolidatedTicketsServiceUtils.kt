/*
 * Wraps each ticket request in a ConsolidatedTicketsService call and adds a shared progress dialog
 * around it. Each method shows the dialog, builds a fresh service from mContext, and passes its
 * own anonymous callback to that service. That callback dismisses the dialog on both success and
 * failure, then forwards the same arguments to the caller's callback. doTicketFavorite and the
 * background branch of getTickets skip the dialog. The nested interfaces serve as both the
 * callback type that callers supply and the wrapper type handed to the service.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import android.content.Context

import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.widgets.ProgressBarDialog

import java.io.File

import org.jetbrains.anko.doAsync

class ConsolidatedTicketsServiceUtils(val mContext: Context) {

    /**
     * The dialog is built once for each utils instance and reused by every method. Calls that
     * overlap on one instance therefore show and dismiss the same dialog object.
     */
    val mProgressBar = ProgressBarDialog(mContext, null)

    /**
     * Uploads the file with its attachmentInfo. The caller's callback receives no payload, only
     * whether the success or the failure path was taken.
     */
    fun addAttachment(file: File, attachmentInfo: ConsolidatedTickets.AttachmentInfo, callback: AddAttachmentsCallbacks) {
        mProgressBar.showProgressDialog()
        val service = ConsolidatedTicketsService(mContext)
        service.addAttachment(file, attachmentInfo, object : AddAttachmentsCallbacks {
            override fun onFailure() {
                mProgressBar.dismissProgressDialog()
                callback.onFailure()
            }

            override fun onSuccess() {
                mProgressBar.dismissProgressDialog()
                callback.onSuccess()
            }
        })
    }

    /**
     * ticketId is nullable here, but the !! assertion means a null value throws
     * NullPointerException at the service call. In that case neither callback runs.
     */
    fun addComment(comment: ConsolidatedTickets.Comment, ticketId: String?, callback: UpdateCommentCallbacks) {
        mProgressBar.showProgressDialog()
        val service = ConsolidatedTicketsService(mContext)
        // Unlike most methods here, failure carries an optional error message, which is forwarded
        // unchanged.
        service.addComment(comment, ticketId!!, object : UpdateCommentCallbacks {
            override fun onFailure(errorMessage: String?) {
                mProgressBar.dismissProgressDialog()
                callback.onFailure(errorMessage)
            }

            override fun onSuccess() {
                mProgressBar.dismissProgressDialog()
                callback.onSuccess()
            }
        })
    }

    /**
     * On success, the caller receives the ticket id reported by the service. On failure, it
     * receives a nullable error message.
     */
    fun addTicket(ticketDetails: ConsolidatedTickets.TicketDetails, callback: AddTicketCallbacks) {
        mProgressBar.showProgressDialog()
        val service = ConsolidatedTicketsService(mContext)
        service.addTicket(ticketDetails, object : AddTicketCallbacks {
            override fun onFailure(errorMessage: String?) {
                mProgressBar.dismissProgressDialog()
                callback.onFailure(errorMessage)
            }

            override fun onSuccess(ticketId: String) {
                mProgressBar.dismissProgressDialog()
                callback.onSuccess(ticketId)
            }
        })
    }

    /**
     * The NPS score and comment go to the service as given, with no range or emptiness check in
     * this layer.
     */
    fun closeTicket(npsScore: Int, npsComment: String, ticketId: String, callback: CloseTicketCallbacks) {
        mProgressBar.showProgressDialog()
        val service = ConsolidatedTicketsService(mContext)
        service.closeTicket(npsScore, npsComment, ticketId, object : CloseTicketCallbacks {
            override fun onFailure() {
                mProgressBar.dismissProgressDialog()
                callback.onFailure()
            }

            override fun onSuccess() {
                mProgressBar.dismissProgressDialog()
                callback.onSuccess()
            }
        })
    }

    /**
     * No progress dialog is shown for this call. onSuccess forwards the isFav value the service
     * reports, not the isFav argument passed in.
     */
    fun doTicketFavorite(isFav: Boolean, ticketId: String?, callback: TicketFavoriteCallbacks) {
        val service = ConsolidatedTicketsService(mContext)
        // A null ticketId throws NullPointerException here, before the service is contacted.
        service.doTicketFavorite(isFav, ticketId!!, object : TicketFavoriteCallbacks {
            override fun onFailure() {
                callback.onFailure()
            }

            override fun onSuccess(isFav: Boolean) {
                callback.onSuccess(isFav)
            }
        })
    }

    fun downloadAttachment(
        ticketId: String,
        fileName: String,
        downloadUrl: String,
        callback: DownloadAttachmentCallbacks
    ) {
        mProgressBar.showProgressDialog()
        val service = ConsolidatedTicketsService(mContext)
        // The service receives the file name after it has passed through Constants.decodeUrl, not
        // the raw fileName argument.
        val decodedFileName = Constants.decodeUrl(fileName)
        service.downloadAttachment(
            ticketId,
            decodedFileName,
            downloadUrl,
            object : DownloadAttachmentCallbacks {
                override fun onFailure() {
                    mProgressBar.dismissProgressDialog()
                    callback.onFailure()
                }

                // The location string is passed to the caller's onSuccess, whose parameter is
                // named url in DownloadAttachmentCallbacks.
                override fun onSuccess(fileLocation: String) {
                    mProgressBar.dismissProgressDialog()
                    callback.onSuccess(fileLocation)
                }
            })
    }

    fun getAttachmentInfo(callback: GetAttachmentsInfoCallbacks) {
        mProgressBar.showProgressDialog()
        val service = ConsolidatedTicketsService(mContext)
        service.getAttachmentInfo(object : GetAttachmentsInfoCallbacks {
            override fun onFailure() {
                mProgressBar.dismissProgressDialog()
                callback.onFailure()
            }

            override fun onSuccess(attachmentInfo: ConsolidatedTickets.AttachmentInfo) {
                mProgressBar.dismissProgressDialog()
                callback.onSuccess(attachmentInfo)
            }
        })
    }

    /**
     * The callback type comes from ConsolidatedTicketRepository rather than from this class, but
     * it is wrapped the same way.
     */
    fun getCategories(callback: ConsolidatedTicketRepository.GetCategoriesCallbacks) {
        mProgressBar.showProgressDialog()
        val service = ConsolidatedTicketsService(mContext)
        service.getCategories(object : ConsolidatedTicketRepository.GetCategoriesCallbacks {
            override fun onFailure() {
                mProgressBar.dismissProgressDialog()
                callback.onFailure()
            }

            override fun onSuccess(categories: ConsolidatedTickets.Categories) {
                mProgressBar.dismissProgressDialog()
                callback.onSuccess(categories)
            }
        })
    }

    fun getContacts(accountId: String?, callback: GetContactsCallbacks) {
        mProgressBar.showProgressDialog()
        val service = ConsolidatedTicketsService(mContext)
        // A null accountId throws NullPointerException at this call, after the dialog has been
        // shown.
        service.getContacts(accountId!!, object : GetContactsCallbacks {
            override fun onFailure() {
                mProgressBar.dismissProgressDialog()
                callback.onFailure()
            }

            override fun onSuccess(response: ConsolidatedTickets.Contacts) {
                mProgressBar.dismissProgressDialog()
                callback.onSuccess(response)
            }
        })
    }

    fun getTicketDetails(ticketId: String?, callback: GetTicketDetailsCallbacks) {
        mProgressBar.showProgressDialog()
        val service = ConsolidatedTicketsService(mContext)
        // A null ticketId fails on the !! assertion before any details request reaches the
        // service.
        service.getTicketDetails(ticketId!!, object : GetTicketDetailsCallbacks {
            override fun onFailure() {
                mProgressBar.dismissProgressDialog()
                callback.onFailure()
            }

            override fun onSuccess(response: ConsolidatedTickets.TicketDetails) {
                mProgressBar.dismissProgressDialog()
                callback.onSuccess(response)
            }
        })
    }

    /**
     * doInBg chooses between two paths: a silent background request, or a foreground request with
     * the dialog around it.
     */
    fun getTickets(doInBg: Boolean, url: String, filterObject: ConsolidatedTickets.TicketFilter, callback: ConsolidatedTicketRepository.GetTicketsCallbacks) {
        val service = ConsolidatedTicketsService(mContext)

        if (doInBg == true) {
            // The service call runs inside anko's doAsync with no dialog. This layer does not
            // switch callbacks back to the main thread, so the caller's callback runs on whichever
            // thread the service invokes it from.
            doAsync {
                service.getTickets(
                    url,
                    filterObject,
                    object : ConsolidatedTicketRepository.GetTicketsCallbacks {
                        override fun onFailure() {
                            callback.onFailure()
                        }

                        override fun onSuccess(response: ConsolidatedTickets.TicketList) {
                            callback.onSuccess(response)
                        }
                    })
            }

        } else {
            // The foreground path uses the same url and filter as the background one but also
            // shows and dismisses the dialog.
            mProgressBar.showProgressDialog()
            service.getTickets(
                url,
                filterObject,
                object : ConsolidatedTicketRepository.GetTicketsCallbacks {
                    override fun onFailure() {
                        mProgressBar.dismissProgressDialog()
                        callback.onFailure()
                    }

                    override fun onSuccess(response: ConsolidatedTickets.TicketList) {
                        mProgressBar.dismissProgressDialog()
                        callback.onSuccess(response)
                    }
                })
        }
    }

    /**
     * Filter type and text go to the service as two plain strings. The result arrives through the
     * same callback type that getTickets uses.
     */
    fun getTicketsByFilter(filterTypeName: String, filterText: String, callback: ConsolidatedTicketRepository.GetTicketsCallbacks) {
        mProgressBar.showProgressDialog()
        val service = ConsolidatedTicketsService(mContext)
        service.getTicketsByFilter(
            filterTypeName,
            filterText,
            object : ConsolidatedTicketRepository.GetTicketsCallbacks {
                override fun onFailure() {
                    mProgressBar.dismissProgressDialog()
                    callback.onFailure()
                }

                override fun onSuccess(response: ConsolidatedTickets.TicketList) {
                    mProgressBar.dismissProgressDialog()
                    callback.onSuccess(response)
                }
            })
    }

    fun updateRecipients(recipients: List<ConsolidatedTickets.Recipient>, ticketId: String?, callback: UpdateRecipientsCallbacks) {
        mProgressBar.showProgressDialog()
        val service = ConsolidatedTicketsService(mContext)
        // The recipients list is passed through as given. A null ticketId throws
        // NullPointerException here.
        service.updateRecipients(recipients, ticketId!!, object : UpdateRecipientsCallbacks {
            override fun onFailure() {
                mProgressBar.dismissProgressDialog()
                callback.onFailure()
            }

            override fun onSuccess() {
                mProgressBar.dismissProgressDialog()
                callback.onSuccess()
            }
        })
    }

    /**
     * Each interface defines one success and one failure method, and the wrappers above forward
     * every argument unchanged.
     */
    interface AddAttachmentsCallbacks {
        fun onSuccess()

        fun onFailure()
    }

    interface AddTicketCallbacks {
        fun onSuccess(ticketId: String)

        fun onFailure(errorMessage: String?)
    }

    interface CloseTicketCallbacks {
        fun onSuccess()

        fun onFailure()
    }

    /**
     * The url parameter receives the local file location produced by downloadAttachment.
     */
    interface DownloadAttachmentCallbacks {
        fun onSuccess(url: String)

        fun onFailure()
    }

    interface GetAttachmentsInfoCallbacks {
        fun onSuccess(attachmentInfo: ConsolidatedTickets.AttachmentInfo)

        fun onFailure()
    }

    interface GetContactsCallbacks {
        fun onSuccess(response: ConsolidatedTickets.Contacts)

        fun onFailure()
    }

    interface GetTicketDetailsCallbacks {
        fun onSuccess(response: ConsolidatedTickets.TicketDetails)

        fun onFailure()
    }

    interface TicketFavoriteCallbacks {
        fun onSuccess(isFav: Boolean)

        fun onFailure()
    }

    interface UpdateCommentCallbacks {
        fun onSuccess()

        fun onFailure(errorMessage: String?)
    }

    interface UpdateRecipientsCallbacks {
        fun onSuccess()

        fun onFailure()
    }
}
