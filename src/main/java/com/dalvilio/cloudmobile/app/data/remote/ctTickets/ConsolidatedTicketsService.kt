/*
 * Builds and queues Volley HTTP requests for the ticketing API: listing, reading, creating and
 * closing tickets, comments, recipients, favorites, categories, contacts and attachments. The
 * constructor takes the shared request queue, current account and ticketing base URI from the
 * application object and derives the endpoint URLs once. The body helpers return JSON member
 * fragments with no enclosing braces, for the request classes that receive this service as an
 * argument. Each public method pairs a request with response and error listeners that report to
 * the caller's callback, then hands it to addToRequestQueue, which sets the retry policy.
 * Attachment downloads run on a background thread through doAsync.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.net.Uri

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepository.GetCategoriesCallbacks
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepository.GetTicketsCallbacks
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils.AddAttachmentsCallbacks
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils.AddTicketCallbacks
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils.CloseTicketCallbacks
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils.DownloadAttachmentCallbacks
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils.GetAttachmentsInfoCallbacks
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils.GetContactsCallbacks
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils.GetTicketDetailsCallbacks
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils.TicketFavoriteCallbacks
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils.UpdateCommentCallbacks
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils.UpdateRecipientsCallbacks
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.GsonRequest

import java.io.File
import java.io.FileInputStream

import org.jetbrains.anko.doAsync
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no per-request state, so one instance can issue any number of concurrent calls that share
 * the application's queue.
 */
class ConsolidatedTicketsService {

    /**
     * Nullable because the application may have no current account; getCategories reads the
     * current account again from the application instead of using this field.
     */
    val mAccount: Account?
    val mAccountManager: AccountManager
    private val mRequestQueue: RequestQueue
    val REQUEST_HEADER_X_AUTH_TOKEN = "X-Auth-Token"
    val PROTOCOL_CONTENT_TYPE = "application/vnd.ticketing.v2+json"
    val PROTOCOL_ACCEPT_TYPE = "application/vnd.ticketing.v2+json"
    /**
     * Set once in the constructor, so a later change to the application's ticketUri does not reach
     * URLs already derived here.
     */
    private val TICKETING_URL: String
    private val GET_TICKETS_LIST_URL: String
    private val CT_TICKET_ATTACHMENTS_URL: String
    private val GET_CATEGORIES_LIST_URL: String
    val mContext: Context
    val mApplication: RackspaceCloudApplication

    constructor(context: Context)  {
        // The cast throws ClassCastException unless the application context is a
        // RackspaceCloudApplication.
        mApplication = context.applicationContext as RackspaceCloudApplication
        mRequestQueue = mApplication.requestQueue
        mContext = context
        mAccountManager = AccountManager.get(context)
        mAccount = (context.applicationContext as RackspaceCloudApplication).currentAccount
        TICKETING_URL = (context.applicationContext as RackspaceCloudApplication).ticketUri

        GET_TICKETS_LIST_URL = "$TICKETING_URL/tickets"
        CT_TICKET_ATTACHMENTS_URL = "$TICKETING_URL/attachments"
        GET_CATEGORIES_LIST_URL = "$TICKETING_URL/categories"
    }

    /**
     * The account id is appended as given, with no URL encoding.
     */
    private fun getContactsUrl(accountId: String): String {
        return "$TICKETING_URL/contacts/?accountID=$accountId"
    }

    private fun getTicketDetailsUrl(ticketId: String): String {
        return "$GET_TICKETS_LIST_URL/$ticketId"
    }

    /**
     * Turns the value into its toString form, then into a quoted, escaped JSON string literal;
     * HTML escaping is off so characters such as < and & are sent literally. A null value becomes
     * the JSON string "null", not JSON null.
     */
    private fun quoteJson(value: Any?): String {
        return GsonBuilder().disableHtmlEscaping().create().toJson(value.toString())
    }

    /**
     * Requires comment.attachments to be non-null; the !! throws a NullPointerException otherwise.
     */
    internal fun getCommentBody(comment: ConsolidatedTickets.Comment): String {
        // With no attachments the result is "comment": {"text":"Hi"}; otherwise the attachments
        // array is added after the text.
        val comment = if (comment.attachments!!.isEmpty()) {
            "\"comment\": {\"text\":" + quoteJson(comment.text) + "}"
        } else {
            val commentAttachments = ArrayList<ConsolidatedTickets.CommentAttachment>()
            for (attachment in comment.attachments!!) {
                val commentAttachment = ConsolidatedTickets.CommentAttachment()
                commentAttachment.filename = attachment?.filename
                commentAttachment.uuid = attachment?.uuid
                commentAttachments.add(commentAttachment)
            }

            // Only filename and uuid are copied into each entry, so any other attachment fields
            // are left out of the JSON.
            val gson = GsonBuilder().create()
            val attachmentList = gson.toJson(commentAttachments)


            "\"comment\": " +
                    "{\"text\": " + quoteJson(comment.text) + ", \"attachments\": "+ attachmentList +"}"
        }

        return comment

    }

    /**
     * For [{id "c1"}, {id "", email "a@b"}] this returns "recipients":["c1","a@b"].
     */
    internal fun getRecipientBody(recipients: List<ConsolidatedTickets.Recipient>): String {

        val customRecipientList = ArrayList<String>()

        // Prefer the contact id; fall back to the e-mail address
        for (recipient in recipients) {
            // An empty id counts as absent, so the entry falls through to its e-mail address.
            if (!recipient?.id.isNullOrEmpty()) {
                customRecipientList.add(recipient?.id!!)
            } else {
                // Throws a NullPointerException if a recipient has neither an id nor an e-mail.
                customRecipientList.add(recipient?.email!!)
            }
        }
        val gson = GsonBuilder().create()

        return ("\"recipients\":" + gson.toJson(customRecipientList))
    }

    /**
     * Returns a String typed as Any; callers concatenate it, so its toString is what ends up in
     * the body.
     */
    private fun getResourcesBody(resources: List<String>): Any {
        val gson = GsonBuilder().create()
        return ("\"resources\":" + gson.toJson(resources))
    }

    /**
     * Requires non-null comments, recipients and resources lists and at least one comment; only
     * the first comment is sent. Empty recipient and resource lists are left out, so the fragment
     * ends with the comment member.
     */
    internal fun getTicketBody(ticketDetails: ConsolidatedTickets.TicketDetails): String {
        var body = "\"accountId\":" + quoteJson(ticketDetails.accountId) + "," +
                "\"subject\":" + quoteJson(ticketDetails.subject) + "," +
                "\"category\":" + quoteJson(ticketDetails.category) + "," +
                "\"severity\": " + quoteJson(ticketDetails.severity) + "," +
                "\"subcategory\":" + quoteJson(ticketDetails.subcategory) + "," +
                getCommentBody(ticketDetails.comments!![0]!!)

        if (!ticketDetails.recipients!!.isEmpty()) {
            body += "," + getRecipientBody(ticketDetails.recipients!!)
        }
        if (!ticketDetails.resources!!.isEmpty()) {
            body += "," + getResourcesBody(ticketDetails.resources!!)
        }

        return body
    }

    /**
     * Uploads the file as a multipart POST to the signed URL in attachmentInfo, which must be
     * non-null (!!), so getAttachmentInfo must first have produced that upload data.
     */
    fun addAttachment(file: File, attachmentInfo: ConsolidatedTickets.AttachmentInfo,
                      callback: AddAttachmentsCallbacks) {
        // Reads the whole file into memory, so large files cost their full size in heap.
        val bytes = file.readBytes()
        try {
            FileInputStream(file).use {
                it.read(bytes)
            }
        } catch(e: Exception) {
            e.printStackTrace()
        }

        val request = object : MultipartRequest(
            Request.Method.POST,
            attachmentInfo.attachment_data?.url!!,
            AddAttachmentResponseListener<NetworkResponse>(callback),
            AddAttachmentErrorListener(callback)
        ) {
            // Form fields come from the upload signature data; a null field is sent as the text
            // "null" because of the string templates.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params.put("Accept", PROTOCOL_ACCEPT_TYPE)
                params.put("signature", "${attachmentInfo.attachment_data?.signature}")
                params.put("max_file_size", "${attachmentInfo.attachment_data?.max_file_size}")
                params.put("max_file_count", "${attachmentInfo.attachment_data?.max_file_count}")
                params.put("expires", "${attachmentInfo.attachment_data?.expires}")
                params.put("filename", file.getName())
                return params
            }

            // Sends one part keyed by the file name and declared as image/jpeg, whatever the
            // file's actual type.
            override fun getByteData(): MutableMap<String, MultipartData> {
                val params = HashMap<String, MultipartRequest.MultipartData>()
                val data = MultipartRequest.MultipartData(file.name, bytes, "image/jpeg")
                params.put(file.name, data)
                return params
            }

        }

        addToRequestQueue(request)
    }

    fun addComment(comment: ConsolidatedTickets.Comment, ticketId: String,
                   callback: UpdateCommentCallbacks) {
        // The request class builds its PUT body from this service and the comment, and the error
        // listener turns a 400 response's "message" into the failure text.
        val addCommentRequest = AddCommentStringRequest(
            this, comment, ticketId, callback, Request.Method.PUT,
            getTicketDetailsUrl(ticketId), AddCommentResponseListener<String>(callback),
            object: Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    callback.onFailure(getErrorMessage(error))
                }
            })
        addCommentRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        addToRequestQueue(addCommentRequest)
    }

    fun addTicket(ticketDetails: ConsolidatedTickets.TicketDetails,
                  callback: AddTicketCallbacks) {
        val addTicketRequest =
            AddTicketStringRequest(
                this, ticketDetails, callback, Request.Method.POST, GET_TICKETS_LIST_URL,
                AddTicketResponseListener<String>(callback),
                object: Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        callback.onFailure(getErrorMessage(error))
                    }
                })
        addTicketRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        addToRequestQueue(addTicketRequest)
    }

    /**
     * Every public method ends here; the policy set below replaces whatever retry policy the
     * caller set on the request.
     */
    fun <T> addToRequestQueue(request: Request<T>) {
        // A 60-second timeout with one retry; with a backoff multiplier of 1.0 Volley doubles the
        // timeout for the retry, so 60000 ms becomes 120000 ms.
        request.setRetryPolicy(DefaultRetryPolicy(60000, 1, 1.0f))
        mRequestQueue.add(request)
    }

    /**
     * Closes the ticket with a PUT to its details URL, carrying the NPS score and comment in the
     * body built by the request class.
     */
    fun closeTicket(npsScore: Int, npsComment: String, ticketId: String,
                    callback: CloseTicketCallbacks) {

        val closeTicketRequest =
            CloseTicketStringRequest(
                 this, npsScore, npsComment, ticketId, callback,
                 Request.Method.PUT, getTicketDetailsUrl(ticketId),
                 CloseTicketResponseListener<String>(callback),
                 CloseTicketErrorListener(callback))
        addToRequestQueue(closeTicketRequest)
    }

    /**
     * Marking a favorite is a PUT and unmarking is a DELETE, both sent to the ticket's /favorite
     * sub-resource.
     */
    fun doTicketFavorite(isFav: Boolean, ticketId: String, callbacks: TicketFavoriteCallbacks) {
        var method = Request.Method.PUT
        if (!isFav) {
            method = Request.Method.DELETE
        }
        // The chosen method is passed twice, once for the request class's own use and once as the
        // Volley method.
        val ticketFavoriteRequest = DoTicketFavoriteStringRequest(
            this, method, ticketId, callbacks, isFav, method,
            getTicketDetailsUrl(ticketId)+"/favorite",
            DoTicketFavoriteResponseListener<String>(callbacks, isFav), DoTicketFavoriteErrorListener(callbacks))
        addToRequestQueue(ticketFavoriteRequest)
    }

    fun downloadAttachment(ticketId: String, fileName: String,
                           attachmentUrl: String, callback: DownloadAttachmentCallbacks) {
        // Runs the download action on anko's background executor rather than through the Volley
        // queue.
        doAsync(task = DownloadAttachmentAction(this, ticketId, fileName, callback, attachmentUrl))
    }

    fun getAttachmentInfo(callback: GetAttachmentsInfoCallbacks) {
        addToRequestQueue(
            AttachmentInfoRequest(
                this, callback, Request.Method.POST, CT_TICKET_ATTACHMENTS_URL,
                AttachmentInfoResponseListener(callback), AttachmentInfoErrorListener(callback)))
    }

    /**
     * Plain users fetch /categories; dedicated users get ?accountId= with their tenant id added,
     * for example /categories?accountId=123.
     */
    fun getCategories(callback: GetCategoriesCallbacks) {
        var ticketingUrl = GET_CATEGORIES_LIST_URL
        // Dedicated users have to name their account explicitly
        if (mApplication.isDedicatedUser(mApplication.currentAccount)) {
            // Reads the "tenantId" user data stored on the current account; if it is absent the
            // URL carries accountId=null.
            val tenantId = AccountManager.get(mApplication).
                getUserData(mApplication.currentAccount, "tenantId")
            ticketingUrl = "$GET_CATEGORIES_LIST_URL?accountId=$tenantId"
        }

        val getCategoriesRequest = CategoriesRequest(
            this, ticketingUrl, callback, Request.Method.GET, ticketingUrl,
            CategoriesResponseListener(callback), CategoriesErrorListener(callback))

        addToRequestQueue(getCategoriesRequest)
    }

    fun getContacts(accountId: String, callback: GetContactsCallbacks) {
        // GET requests ask for the ticketing v2 media type and decode the JSON into the given
        // model class.
        val headers = HashMap<String, String>()
        headers.put("Accept", PROTOCOL_ACCEPT_TYPE)

        addToRequestQueue(GsonRequest(
            mContext, Request.Method.GET, getContactsUrl(accountId),
            PROTOCOL_CONTENT_TYPE, null,
            ConsolidatedTickets.Contacts::class.java, headers,
            ContactsResponseListener(callback),
            ContactsErrorListener(callback)
        ))
    }

    /**
     * Returns a message only for HTTP 400 responses that have a body; every other status, a
     * missing response or an unparseable body gives null.
     */
    fun getErrorMessage(error: VolleyError): String? {
        var message: String? = null
        if (error.networkResponse?.data != null && error.networkResponse?.statusCode==400) {
            val responseBody:String = String(error.networkResponse.data)
            try {
                val data = JSONObject(responseBody)
                // getString throws JSONException when "message" is missing, which is caught, so
                // message stays null.
                message = data.getString("message")
            } catch (e: JSONException) {
            }
        }
        return message
    }

    /**
     * Fetches one ticket from /tickets/{id} and decodes it into TicketDetails.
     */
    fun getTicketDetails(ticketId: String, callback: GetTicketDetailsCallbacks) {

        val headers = HashMap<String, String>()
        headers.put("Accept", PROTOCOL_ACCEPT_TYPE)

        addToRequestQueue(GsonRequest(
            mContext, Request.Method.GET, getTicketDetailsUrl(ticketId),
            PROTOCOL_CONTENT_TYPE, null,
            ConsolidatedTickets.TicketDetails::class.java,
            headers, TicketDetailsResponseListener(callback),
            TicketDetailsErrorListener(callback)
        ))
    }

    /**
     * Expects url to already contain a query string, since the text filter is appended with &; for
     * "…/tickets?limit=50" and text "disk full" it becomes "…/tickets?limit=50&text=disk%20full".
     */
    fun getTickets(url: String, filterObject: ConsolidatedTickets.TicketFilter, callback: GetTicketsCallbacks) {
        val headers = HashMap<String, String>()
        headers.put("Accept", PROTOCOL_ACCEPT_TYPE)

        var url = url

        // Null or blank search text adds no text parameter.
        if (filterObject.text != null && !filterObject.text!!.isBlank()) {
            url += "&text=" + Uri.encode(filterObject.text)
        }

        addToRequestQueue(GsonRequest(
            mContext, Request.Method.GET, url,
            PROTOCOL_CONTENT_TYPE, null,
            ConsolidatedTickets.TicketList::class.java,
            headers, TicketsResponseListener(callback),
            TicketsErrorListener(callback)
        ))
    }

    /**
     * Builds a single-filter query capped at 100 results, for example status and open give
     * …/tickets?status=open&limit=100; neither argument is URL-encoded here.
     */
    fun getTicketsByFilter(filterTypeName: String, filterText: String, callback: GetTicketsCallbacks) {
        val headers = HashMap<String, String>()
        headers.put("Accept", PROTOCOL_ACCEPT_TYPE)

        // Add the parameters to the URL - limit set to 100
        val url = GET_TICKETS_LIST_URL.plus("?$filterTypeName=$filterText"+"&limit=100")

        addToRequestQueue(GsonRequest(
            mContext, Request.Method.GET, url,
            PROTOCOL_CONTENT_TYPE, null,
            ConsolidatedTickets.TicketList::class.java,
            headers, TicketsByFilterResponseListener(callback),
            TicketsByFilterErrorListener(callback)
        ))
    }

    /**
     * Replaces the ticket's recipients with a PUT whose body the request class builds, presumably
     * from getRecipientBody's id-or-email list.
     */
    fun updateRecipients(recipients: List<ConsolidatedTickets.Recipient>,
                         ticketId: String, callback: UpdateRecipientsCallbacks) {

        val updateRecipientsRequest = UpdateRecipientsRequest(
            this, recipients, ticketId, callback, Request.Method.PUT,
            getTicketDetailsUrl(ticketId), UpdateRecipientsResponseListener(callback),
            UpdateRecipientsErrorListener(callback))

        addToRequestQueue(updateRecipientsRequest)
    }
}
