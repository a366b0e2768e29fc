/*
 * Implements the monitoring repository on Volley, building the monitoring URLs from the
 * application's current account and tenant at construction and turning each call into a request
 * whose outcome goes to the caller's callback. Entity overviews go through the application queue
 * as a Gson request, alarms and multi-plot points through NetworkClient, and check metrics through
 * CheckMetricsClient on a separate, lazily created queue. Multi-plot results return through this
 * class's own listener methods, which forward to the stored callback, so that callback is set
 * before each request is sent.
 */
package com.dalvilio.cloudmobile.app.data.remote.monitoring

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.util.Pair

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.features.monitoring.Alarm.AlarmDetailFragment
import com.dalvilio.cloudmobile.app.features.monitoring.CheckDetail.MonitoringCheckDetailsFragment
import com.dalvilio.cloudmobile.app.utils.GsonRequest
import com.dalvilio.cloudmobile.monitoring.CheckMetricsClient
import com.dalvilio.cloudmobile.monitoring.data.ChangelogsResponseJSON
import com.dalvilio.cloudmobile.monitoring.data.MonitoringRequestJSON
import com.dalvilio.cloudmobile.monitoring.data.MonitoringResponseJSON
import com.dalvilio.cloudmobile.network.NetworkClient
import com.dalvilio.cloudmobile.network.OkHttpStack
import com.dalvilio.cloudmobile.utils.Utils

import java.util.HashMap

class MonitoringRepositoryImpl(val mContext: Context) : MonitoringRepository,
    Response.Listener<Pair<MonitoringResponseJSON.MultiplePlotResponseJSON, Long?>>,
    Response.ErrorListener {

    /**
     * Computed once from the account current at construction, so a later account switch needs a
     * new repository instance.
     */
    private val mTenantId: String = Constants.getTenantId(
        mContext,
        (mContext.applicationContext as RackspaceCloudApplication).currentAccount
    )
    private val application: RackspaceCloudApplication =
        mContext.applicationContext as RackspaceCloudApplication
    private val mRequestQueue: RequestQueue
    /**
     * Created only on the first metrics call and then reused by every later one, so metrics
     * requests never share the application queue.
     */
    private val metricsRequestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(mContext, OkHttpStack())
    }
    val mAccount: Account?
    val mAccountManager: AccountManager
    var networkClient: NetworkClient
    private val MONITORING_URL: String

    //getting monitoring entities
    private val GET_MONITORING_ENTITIES_OVERVIEW_URL: String

    /**
     * Holds only the latest callback, so a response for any pending multi-plot request goes to
     * whichever callback was stored last.
     */
    var multiPointCallback: MonitoringRepository.GetMultiPointCallback? = null

    init {
        mRequestQueue = application.requestQueue
        mAccount =
            (mContext.applicationContext as RackspaceCloudApplication).currentAccount
        mAccountManager = AccountManager.get(mContext)
        networkClient = NetworkClient(application.requestQueue, application.objectMapper)
        MONITORING_URL =
            (mContext.applicationContext as RackspaceCloudApplication).getMonitoringOverViewUrl(mTenantId)
        // The entity overview URL is the monitoring overview URL for the tenant with
        // "/views/overview" appended.
        GET_MONITORING_ENTITIES_OVERVIEW_URL = MONITORING_URL + "/views/overview"
    }

    override fun getMultiPlotPoints(
        urlString: String,
        requestJson: MonitoringRequestJSON.MultiplePlotRequestJSON,
        callBack: MonitoringRepository.GetMultiPointCallback
    ) {
        // Creates a fresh client for this call, which shadows the networkClient field, although
        // both use the same application queue and object mapper.
        val networkClient = NetworkClient(application.requestQueue, application.objectMapper)

        multiPointCallback = callBack

        // Passing this as both the response listener and the error listener routes the outcome to
        // onResponse or onErrorResponse, which use multiPointCallback.
        networkClient.networkRequest(
            Request.Method.POST,
            application.getMonitoringUrlIfEmpty(urlString),
            requestJson,
            MonitoringResponseJSON.MultiplePlotResponseJSON::class.java,
            application,
            MonitoringCheckDetailsFragment::class.java.canonicalName, mAccount, null,
            this,
            this, null,
            Request.Priority.IMMEDIATE
        )
    }

    override fun getEntities(callback: MonitoringRepository.GetEntitiesCallbacks) {
        // Sends a GET with no body and an empty extra-header map, and hands the parsed overview or
        // the Volley error straight to the caller's callback.
        val getEntities =
            GsonRequest(mContext, Request.Method.GET, GET_MONITORING_ENTITIES_OVERVIEW_URL, null,
                null, MonitoringOverview::class.java, HashMap(),
                { response -> callback.onSuccess(response) }, { error ->
                    callback.onFailure(error)
                })
        mRequestQueue.add(getEntities)
    }

    override fun getAlarms(
        mUrl: String,
        callBack: MonitoringRepository.GetAlarmCallback
    ) {
        // Unlike the multi-plot call, this uses the shared networkClient field, and the lambdas
        // forward to the callback given with this call.
        networkClient.networkRequest(
            Request.Method.GET,
            application.getMonitoringUrlIfEmpty(mUrl),
            null,
            ChangelogsResponseJSON::class.java,
            application,
            AlarmDetailFragment.TAG, mAccount, null, /* listener */
            { response ->
                callBack.getAlarmSuccess(response)
            }, { error ->
                callBack.getAlarmFailure(error)
            }, null,
            Request.Priority.IMMEDIATE
        )
    }

    override fun getMetricsData(
        checkId: Int,
        checkRsId: String,
        checkType: String,
        mEntityAlarmDataSet: MonitoringOverviewValue?,
        callBack: MonitoringRepository.CheckMetricsCallbacks
    ) {
        val objectMapper = application.objectMapper
        // Calls reuse one OkHttp-backed queue of this repository instead of the shared application
        // queue.
        val requestQueue = metricsRequestQueue
        val testClient = CheckMetricsClient(
            requestQueue,
            objectMapper,
            mContext, mAccount
        )
        Constants.getEndpointKey("cloudMonitoring", null)
        // Builds the URL monitoring URI/entities/{entity id}/checks/{checkRsId}/metrics, so an
        // entity id of "e1" and a check id of "c2" give …/entities/e1/checks/c2/metrics.
        val url = Uri.parse(Utils.validatedString(application.getMonitoringUri(mAccountManager, mAccount)))
            .buildUpon()
            .appendPath("entities")
            .appendPath(mEntityAlarmDataSet?.entity?.id)
            .appendPath("checks")
            .appendPath(checkRsId)
            .appendPath("metrics")
            .build().toString()
        try {
            // When offline, no request is made and the caller gets a failure with a null Bundle.
            if (Utils.networkConnected(mContext))
                testClient.listMetrics(
                    url, mEntityAlarmDataSet?.entity?.id, checkId,
                    checkRsId, checkType, Handler(), callBack
                )
            else
                callBack.onCheckMetricsFailure(null)
        } catch (e: Exception) {
            // Any exception thrown while starting the listing is reported the same way as being
            // offline, as a failure with a null Bundle.
            callBack.onCheckMetricsFailure(null)
        }
    }

    /**
     * Sends Volley errors from the multi-plot request to the stored callback; if no callback has
     * been set, the error is dropped.
     */
    override fun onErrorResponse(error: VolleyError?) {
        multiPointCallback?.getMultiPointFailure(error)
    }

    /**
     * Passes the parsed response Pair on unchanged; the safe call means nothing happens when no
     * callback has been set.
     */
    override fun onResponse(response: Pair<MonitoringResponseJSON.MultiplePlotResponseJSON, Long?>?) {
        multiPointCallback?.getMultiPointSuccess(response)
    }

}
