/*
 * Fetches and updates support-ticket data over HTTP through the application's shared Volley queue,
 * returning each result through the callback interface passed to the calling method. Each public
 * method builds a URL from the ticketing or resources base address captured at construction,
 * optionally builds a JSON body, and wraps it all in either a GsonRequest or an anonymous
 * StringRequest. The StringRequest variants add an auth token header themselves, fetched from
 * AccountManager when Volley asks for headers. Every request passes through addToRequestQueue so
 * all share one timeout and retry policy. Callbacks fire only after the queue delivers a response
 * or an error.
 */
package com.dalvilio.cloudmobile.app.data.remote.ctTickets

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.net.Uri
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.newrelic.agent.android.instrumentation.Instrumented
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.GsonRequest
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils

@Instrumented
class ConsolidatedTicketRepositoryImpl(context: Context): ConsolidatedTicketRepository {

    private val REQUEST_HEADER_X_AUTH_TOKEN = "X-Auth-Token"
    private val PROTOCOL_CONTENT_TYPE = "application/vnd.ticketing.v2+json"
    private val PROTOCOL_ACCEPT_TYPE = "application/vnd.ticketing.v2+json"


    /**
     * The application context must be the custom application class; any other type makes this cast
     * throw ClassCastException at construction.
     */
    private val application = context.applicationContext
        as RackspaceCloudApplication
    private val mRequestQueue: RequestQueue = application.requestQueue
    private var mContext: Context = context
    val mAccountManager: AccountManager = AccountManager.get(context)
    /**
     * Captured once at construction, so the token fetched in getHeaders belongs to this account
     * even if the application's current account changes later.
     */
    val mAccount: Account? = (context.applicationContext as RackspaceCloudApplication).currentAccount

    /**
     * Base URLs are resolved once here; a repository created before the application's addresses
     * change keeps the old ones.
     */
    private var TICKETING_URL: String = application.ticketUri
    private var GET_ACCOUNTS_LIST_URL = "$TICKETING_URL/accounts"
    private var GET_CATEGORIES_LIST_URL = "$TICKETING_URL/categories"
    private var GET_RESOURCES_URL = "${application.resourcesUri}/resources"



    /**
     * Builds a JSON fragment without surrounding braces, which callers add; for resources mapping
     * to ids a and b it returns "resourceIDs":["a","b"]. Throws NullPointerException if the
     * details or their resources are null, and silently drops resources whose id cannot be
     * extracted.
     */
    private fun getDevicesPostBody(mTicketDetails: ConsolidatedTickets.TicketDetails?): String {
        val resourceIds: MutableList<String> = ArrayList<String>()

        for (resourceId in mTicketDetails?.resources!!) {
            val resId = ConsolidatedTicketUtils.getResourceId(resourceId)
            if (resId != null) {
                resourceIds.add(resId)
            }
        }
        val gson: Gson = GsonBuilder().create()

        val sb: StringBuilder = StringBuilder()
        sb.append("\"resourceIDs\":")
        sb.append(gson.toJson(resourceIds))

        return sb.toString()
    }

    /**
     * Returns the fragment "accountID":"<accountId>","resourceIDs":[...] with no outer braces, so
     * callers wrap it in { and }. Resources follow the same id extraction and null rules as
     * getDevicesPostBody.
     */
    private fun getPostBodyForContacts(mTicketDetails: ConsolidatedTickets.TicketDetails): String {
        //add accountID filter
        val sb: StringBuilder = StringBuilder()
        sb.append("\"accountID\":")
        sb.append("\"")
        sb.append(mTicketDetails.accountId)
        sb.append("\",")

        val resourceIds: MutableList<String> = ArrayList<String>()

        for (resourceId in mTicketDetails.resources!!) {
            val resId = ConsolidatedTicketUtils.getResourceId(resourceId)
            if (resId != null) {
                resourceIds.add(resId)
            }
        }
        val gson: Gson = GsonBuilder().create()

        sb.append("\"resourceIDs\":")
        sb.append(gson.toJson(resourceIds))

        return sb.toString()
    }

    /**
     * Each recipient is identified by its id when present, otherwise by its email; a recipient
     * with neither throws NullPointerException. An empty list yields "recipients":[].
     */
    private fun getRecipientBody(recipients: List<ConsolidatedTickets.Recipient>): String {
        val recps: MutableList<String> = ArrayList<String>()
        for (recipient in recipients) {
            if (recipient.id.isNullOrEmpty()) {
                recps.add(recipient.email!!)
            } else {
                recps.add(recipient.id!!)
            }
        }
        val gson: Gson = GsonBuilder().create()
        val sb: StringBuilder = StringBuilder()
        sb.append("\"recipients\":")
        sb.append(gson.toJson(recps))

        return sb.toString()
    }

    /**
     * Replaces any retry policy already on the request. Volley grows the timeout by timeout times
     * the multiplier on each retry, so the single retry waits 60000 + 60000 * 1.0 = 120000 ms.
     */
    fun <T> addToRequestQueue(request: Request<T>) {
        //Set retry policy: 60 s timeout, one retry
        request.retryPolicy = DefaultRetryPolicy(
            60000,
            1,
            1.0f
        )
        mRequestQueue.add(request)

    }

    override fun getAccounts(callback: ConsolidatedTicketRepository.GetAccountsCallbacks) {

        val headers: MutableMap<String, String> = HashMap()
        headers["Accept"] = PROTOCOL_ACCEPT_TYPE

        // The body is null, so this is a plain GET; only the Accept header is set here.
        val request = GsonRequest<ConsolidatedTickets.Accounts>(mContext,
            Request.Method.GET,
            GET_ACCOUNTS_LIST_URL,
            PROTOCOL_CONTENT_TYPE, null,
            ConsolidatedTickets.Accounts::class.java,
            headers,
            Response.Listener<ConsolidatedTickets.Accounts> { response ->
                callback.onSuccess(response)
            },
            Response.ErrorListener {
                callback.onFailure()
            })

        addToRequestQueue(request)

    }

    override fun getCategories(callback: ConsolidatedTicketRepository.GetCategoriesCallbacks){

        var categoryUrl = GET_CATEGORIES_LIST_URL
        // Dedicated users get categories scoped to their tenant, read from the account's
        // "tenantId" user data, for example ?accountId=123456.
        if (application.isDedicatedUser(application.currentAccount)){
            val accountManager = AccountManager.get(application)
            val accountNumber = accountManager.getUserData(application.currentAccount,"tenantId")
            categoryUrl = "$GET_CATEGORIES_LIST_URL?accountId=$accountNumber"
        }

        val request: StringRequest = object : StringRequest(
            Method.GET,
            categoryUrl,
            Response.Listener<String> { response ->
                val gson = Gson()
                // Parsed by hand because this is a raw StringRequest rather than a GsonRequest.
                val categories = gson.fromJson<ConsolidatedTickets.Categories>(
                    response, ConsolidatedTickets.Categories::class.java
                )
                callback.onSuccess(categories)
            },
            Response.ErrorListener {
                callback.onFailure()
            }) {
            override fun getBodyContentType(): String {
                return PROTOCOL_CONTENT_TYPE
            }

            // Volley calls this on its network thread; getResult blocks there until AccountManager
            // yields the token, and with notifyAuthFailure set to true a user prompt may be raised
            // instead of a token being returned.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers[REQUEST_HEADER_X_AUTH_TOKEN] =
                    mAccountManager.getAuthToken(mAccount, "com.dalvilio.cloudmobile", true, null, null)
                        .result.getString(AccountManager.KEY_AUTHTOKEN)
                headers["Accept"] = PROTOCOL_ACCEPT_TYPE
                return headers
            }
        }
        addToRequestQueue(request)
    }

    override fun getContactGroups(ticketDetails: ConsolidatedTickets.TicketDetails, callback: ConsolidatedTicketRepository.GetContactGroupsCallbacks) {

        val headers: MutableMap<String, String> = HashMap()
        headers["Accept"] = PROTOCOL_ACCEPT_TYPE

        // The account id is sent both in the JSON body and as a query parameter.
        val sb: StringBuilder = StringBuilder()
        sb.append("{")
        sb.append(getPostBodyForContacts(ticketDetails))
        sb.append("}")

        val url = TICKETING_URL +  "/contactgroups/query/?accountID=${ticketDetails.accountId}"

        val request = GsonRequest<ConsolidatedTickets.ContactGroups>(mContext,
            Request.Method.POST,
            url,
            PROTOCOL_CONTENT_TYPE, sb.toString(),
            ConsolidatedTickets.ContactGroups::class.java,
            headers,
            Response.Listener<ConsolidatedTickets.ContactGroups> { response ->
                callback.onSuccess(response)
            },
            Response.ErrorListener {
                callback.onFailure()
            })

        addToRequestQueue(request)

    }

    override fun getContacts(ticketDetails: ConsolidatedTickets.TicketDetails, callback: ConsolidatedTicketRepository.GetContactsCallbacks) {

        val headers: MutableMap<String, String> = HashMap()
        headers["Accept"] = PROTOCOL_ACCEPT_TYPE

        // Non-dedicated users list contacts with a GET and no body; dedicated users switch below
        // to a POST query filtered by the ticket's resources.
        var url = TICKETING_URL + "/contacts/?accountID=${ticketDetails.accountId}"
        var sb: StringBuilder? =  null
        var requestMethod = Request.Method.GET


        if (application.isDedicatedUser(application.currentAccount)){
            url = TICKETING_URL +  "/contacts/query/?accountID=${ticketDetails.accountId}"
            sb =  StringBuilder().append("{").append(getPostBodyForContacts(ticketDetails)).append("}")
            requestMethod = Request.Method.POST
        }

        val request = GsonRequest<ConsolidatedTickets.Contacts>(mContext,
            requestMethod,
            url,
            PROTOCOL_CONTENT_TYPE, sb?.toString(),
            ConsolidatedTickets.Contacts::class.java,
            headers,
            Response.Listener<ConsolidatedTickets.Contacts> { response ->
                callback.onSuccess(response)
            },
            Response.ErrorListener {
                callback.onFailure()
            })

        addToRequestQueue(request)
    }

    override fun getDevices(
        searchKeyword: String,
        mDevices: ConsolidatedTickets.Devices?,
        callback: ConsolidatedTicketRepository.GetDevicesCallback
    ) {
        val headers: MutableMap<String, String> = HashMap()
        headers["Accept"] = PROTOCOL_ACCEPT_TYPE

        var preVioseUrl: String? = null

        // A previous page with a next link continues paging from that link; otherwise the first
        // page of 100 resources sorted by name is requested.
        if (mDevices?._links?.next.isNullOrEmpty().not()) {
            preVioseUrl = mDevices?._links?.next.toString()
        } else {
            preVioseUrl = GET_RESOURCES_URL + "?limit=100&sortBy=name"
        }

        var searchResults = false

        // The keyword is appended with & because both possible base URLs are expected to already
        // carry a query string; a keyword such as "web 01" becomes &q=web%2001. The flag tells the
        // callback whether these results come from a search.
        if (searchKeyword.isNotEmpty()) {
            searchResults = true
            preVioseUrl += "&q=${Uri.encode(searchKeyword)}"
        }

        val request = GsonRequest<ConsolidatedTickets.Devices>(mContext,
            Request.Method.GET,
            preVioseUrl,
            PROTOCOL_CONTENT_TYPE, null,
            ConsolidatedTickets.Devices::class.java,
            headers,
            Response.Listener<ConsolidatedTickets.Devices> { response ->
                callback.onSuccess(response, searchResults)
            },
            Response.ErrorListener {
                callback.onFailure()
            })

        addToRequestQueue(request)
    }

    override fun getDevicesForTicket(
        mTicketDetails: ConsolidatedTickets.TicketDetails?,
        getDevicesCallback: ConsolidatedTicketRepository.GetDevicesCallback
    ) {
        val headers: MutableMap<String, String> = HashMap()
        headers["Accept"] = PROTOCOL_ACCEPT_TYPE

        // Looks up only the ticket's own resources, so the callback always receives false for the
        // search flag.
        val url = GET_RESOURCES_URL + "/query"

        val sb: StringBuilder = StringBuilder()
        sb.append("{")
        sb.append(getDevicesPostBody(mTicketDetails))
        sb.append("}")


        val request = GsonRequest<ConsolidatedTickets.Devices>(
            mContext,
            Request.Method.POST,
            url,
            PROTOCOL_CONTENT_TYPE, sb.toString(),
            ConsolidatedTickets.Devices::class.java,
            headers,
            Response.Listener<ConsolidatedTickets.Devices> { response ->
                getDevicesCallback.onSuccess(response, false)
            },
            Response.ErrorListener {
                getDevicesCallback.onFailure()
            })

        addToRequestQueue(request)

    }


    override fun getTickets(
        url: String?,
        filterObject: ConsolidatedTickets.TicketFilter,
        callback: ConsolidatedTicketRepository.GetTicketsCallbacks
    ) {
        // A non-null url, such as a next-page link, replaces the default first page of 25 tickets,
        // and the filters below are still appended to it with &.
        var ticketUrl = TICKETING_URL + "/tickets?limit=25"

        if (url != null) {
            ticketUrl = url
        }

        val headers: MutableMap<String, String> = HashMap()
        headers["Accept"] = PROTOCOL_ACCEPT_TYPE


        // Collects readable filter names for analytics only; text and date filters change the URL
        // but are not recorded here, so a text-only search logs no event.
        var filters = ""

        if (filterObject.text?.isNotBlank() == true) {
            ticketUrl += "&text=${Uri.encode(filterObject.text)}"
        }
        if (filterObject.status?.isNotBlank() == true) {
            ticketUrl += "&status=${Uri.encode(filterObject.status)}"

            filters += "Status, "
        }
        if (filterObject.device?.id?.isNotBlank() == true) {
            // Device and account ids are appended without URL encoding, unlike the other filter
            // values.
            ticketUrl += "&resourceID=${filterObject.device?.id}"

            filters += "Device, "
        }
        if (filterObject.account?.id?.isNotBlank() == true) {
            ticketUrl += "&accountId=${filterObject.account?.id}"

            filters += "Account, "
        }
        if (filterObject.severity?.isNotBlank() == true) {
            ticketUrl += "&severity=${Uri.encode(filterObject.severity)}"

            filters += "Severity, "
        }
        if (filterObject.classification?.isNotBlank() == true) {
            ticketUrl += "&classification=${Uri.encode(filterObject.classification)}"
            filters += "Classification, "
        }
        if (filterObject.startDate?.isNotBlank() == true) {
            // The date filters are expected without a time. The start gets 00:00:00 UTC and the
            // end gets 23:59:59 UTC appended.
            ticketUrl += "&modifiedStart=${filterObject.startDate}T00:00:00Z"
        }
        if (filterObject.endDate?.isNotBlank() == true) {
            ticketUrl += "&modifiedEnd=${filterObject.endDate}T23:59:59Z"
        }
        if (filterObject.showFavorites) {
            ticketUrl += "&favorite=true"
            filters += "Show Only Favorites, "
        }
        // Example: status "open" plus favorites gives ...&status=open&favorite=true and logs
        // "Status, Show Only Favorites" once the trailing ", " is removed.
        if (filters.isNotEmpty()) {
            Analytics.logEvent(
                application,
                "Tickets.Filters Applied",
                mutableMapOf("ticketFilter" to filters.removeSuffix(", "))
            )
        }

        val request = GsonRequest<ConsolidatedTickets.TicketList>(
            mContext, Request.Method.GET,
            ticketUrl,
            PROTOCOL_CONTENT_TYPE, null,
            ConsolidatedTickets.TicketList::class.java,
            headers,
            Response.Listener<ConsolidatedTickets.TicketList> { response ->
                callback.onSuccess(response)

            },
            Response.ErrorListener {
                callback.onFailure()
            })

        addToRequestQueue(request)
    }

    override fun updateRecipients(recipients: List<ConsolidatedTickets.Recipient>, ticketId: String?,updateRecipientsCallbacks: ConsolidatedTicketRepository.UpdateRecipientsCallbacks) {
        // PUT replaces the ticket's recipients; the response body is ignored and only success or
        // failure is reported.
        val request: StringRequest = object : StringRequest(
            Method.PUT,
            TICKETING_URL + "/tickets/$ticketId",
            Response.Listener<String> {
                updateRecipientsCallbacks.onSuccess()
            },
            Response.ErrorListener {
                updateRecipientsCallbacks.onFailure()
            }) {

            override fun getBody(): ByteArray {

                val sb =  StringBuilder().append("{").append(getRecipientBody(recipients)).append("}")

                return sb.toString().toByteArray()
            }

            override fun getBodyContentType(): String {
                return PROTOCOL_CONTENT_TYPE
            }

            // Same token lookup as in getCategories: it blocks Volley's network thread and uses
            // the account captured at construction.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers[REQUEST_HEADER_X_AUTH_TOKEN] =
                    mAccountManager.getAuthToken(mAccount, "com.dalvilio.cloudmobile", true, null, null)
                        .result.getString(AccountManager.KEY_AUTHTOKEN)
                headers["Accept"] = PROTOCOL_ACCEPT_TYPE
                return headers
            }
        }

        addToRequestQueue(request)
    }
}
