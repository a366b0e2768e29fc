/*
 * Hosts the signed-in dedicated portal screen. A bottom navigation bar switches between native
 * fragments (support, notifications, and tickets for accounts onboarded to native tickets) and a
 * WebView that loads portal pages for devices and, otherwise, for tickets. onCreate builds the bar
 * and then starts a session fetch through DedicatedLoginService. The fetch callback stores the id
 * and reselects the default tab, whose listener calls goToUrl to write the session and
 * load-balancer cookies before loading the page. CustomWebViewClient hides the progress overlay
 * when a page finishes, restores the tab's layout, and refetches the session on a main-frame 404.
 * Ticket links that arrive as VIEW intents are checked on each resume, and mTicketId carries the
 * id into the next ticket request.
 */
package com.dalvilio.cloudmobile.authentication

import android.accounts.Account
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import android.widget.Toolbar

import androidx.annotation.RequiresApi
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.features.ctTickets.ConsolidatedTicketsFragmentV2
import com.dalvilio.cloudmobile.app.features.notifications.NotificationsFragmentV2
import com.dalvilio.cloudmobile.app.features.support.fragments.SupportFragment
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.services.DedicatedLoginService
import com.dalvilio.cloudmobile.services.FabricService
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity

class DedicatedActivity : AccountRequiredFragmentActivity() {

    private lateinit var navigation: BottomNavigationView
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    /**
     * Portal session id from DedicatedLoginService. It is null until the first fetch succeeds, and
     * goToUrl and both web tabs load nothing while it is null.
     */
    var mSessionId: String? = null
    var mDedicatedLoginService: DedicatedLoginService? = null
    /**
     * Copied from the application in onCreate. It chooses between the production URLs, built from
     * the API root, and the fixed staging URLs.
     */
    var mUseProductionApi: Boolean = false
    /**
     * Set after each goToUrl load so the next onPageFinished wipes the WebView history, and Back
     * then starts from the freshly loaded page instead of pages from an earlier tab.
     */
    var clearHistory = false
    private var outAnimation: AlphaAnimation? = null
    private var inAnimation: AlphaAnimation? = null
    private var mWebView: WebView? = null
    /**
     * Default tab, set to tickets by buildBottomBar. It is reselected after a session fetch, when
     * a ticket link arrives and when Back leaves another tab.
     */
    private var mSelectedItem: Int? = null
    private var mFrameLayout: FrameLayout? = null
    /**
     * Id of the last tab chosen in the listener; onPageFinished passes it to
     * processBottomBarCallback.
     */
    private var mCurrentTabId = 0
    /**
     * Ticket id taken from a link. The next makeTicketRequest consumes and clears it to open that
     * ticket's detail page instead of the list.
     */
    private var mTicketId: String? = null
    /**
     * True while a native fragment tab is showing; onBackPressed uses WebView history only while
     * this is false.
     */
    internal var isNativeView = false

    /**
     * Stores the new intent so the onResume that follows sees a ticket link through
     * goToTicketFromClickingLink.
     */
    override fun onNewIntent(intent: Intent?) {
        setIntent(intent)
    }

    /**
     * Does nothing on an account swap, so the tabs, session and WebView stay as they were.
     */
    override fun onSwapAccount(account: Account?) {
        // no-op
    }

    companion object {

        var TAG: String = "DedicatedActivity"
        /**
         * These are getters, so each access rebuilds the URL from the application's current API
         * root. In TICKET_DETAIL_URL, the %s takes the ticket id.
         */
        val BASE_URL get() = RackspaceCloudApplication.getApiRoot()
        val DEVICES_URL get() = "$BASE_URL/portal/device/list?mobile=true"
        val TICKETS_URL get() = "$BASE_URL/portal/ticket/list?mobile=true"
        val TICKET_DETAIL_URL get() = "$BASE_URL/portal/ticket/detail/%s?mobile=true"
        val CALL_SUPPORT_URL get() = "$BASE_URL/portal/support/phone?mobile=true"

        /**
         * Staging counterparts, used when mUseProductionApi is false. Each is a separate mutable
         * literal and is not derived from STAGING_BASE_URL, so changing one leaves the others
         * unchanged.
         */
        var STAGING_BASE_URL = "https://staging.portal.example"
        var STAGING_DEVICES_URL = "https://staging.portal.example/portal/device/list?mobile=true"
        var STAGING_TICKETS_URL = "https://staging.portal.example/portal/ticket/list?mobile=true"
        var STAGING_TICKET_DETAIL_URL = "https://staging.portal.example/portal/ticket/detail/%s?mobile=true"
        var STAGING_CALL_SUPPORT_URL = "https://staging.portal.example/portal/support/phone?mobile=true"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val app = application as RackspaceCloudApplication

        mUseProductionApi = app.useProductionApi

        // Find the WebView and the frame layout in which fragments are displayed
        mWebView = findViewById(R.id.content_web_view)
        // Installs the client that drives the progress overlay, tab layout restoring and
        // session-timeout handling.
        mWebView!!.webViewClient = CustomWebViewClient()

        mFrameLayout = findViewById(R.id.content_frame)

        mToolbar!!.visibility = View.GONE
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.global_tint_color_2018)

        // With an account, the bar is built before the session fetch because the fetch callback
        // selects a tab on navigation. Without one, account selection runs instead and navigation
        // is never initialised.
        val currentAccount = (this.application as RackspaceCloudApplication?)?.currentAccount

        if (currentAccount != null) {
            buildBottomBar()
            setupSession()
        } else {
            selectAccount()
        }

        // The toast is skipped only when the launching intent carries Toast_value equal to
        // "displayed". A missing extra falls back to a value that never matches, so the toast
        // shows.
        val extras = intent.getStringExtra("Toast_value") ?: "Default values"
        if (account != null && extras != "displayed") {
            val toast = Toast.makeText(applicationContext, "Signed in as ${account.name}", Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }

    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first after onCreate, so a link that launched or
        // re-entered the activity is handled.
        if ((application as RackspaceCloudApplication?)?.currentAccount != null) {
            goToTicketFromClickingLink()
        } else {
            selectAccount()
        }
    }

    private fun goToTicketFromClickingLink() {
        ensureDedicatedUser()
        val intent = intent
        if (Intent.ACTION_VIEW == intent.action) {
            // Clearing the action makes the link one-shot, so later resumes with the same intent
            // do not reopen the ticket.
            intent.action = null
            val data = intent.data.toString()
            // Takes the text after the last '#', or else after the last '/'. For example, a link
            // ending in /ticket/123 gives "123", while one ending in a slash gives an empty id,
            // which is ignored.
            val ticketId = if (data.contains("#")) {
                data.split("#")
                        .last()
            } else {
                data.split("/")
                        .last()
            }
            if (ticketId.isNotEmpty()) {
                val currentAccount = (this.application as RackspaceCloudApplication?)?.currentAccount
                if (currentAccount != null) {
                    routeUserFromOpenTicket(this, ticketId)
                    FabricService.getInstance().logDedicatedEvent("Dedicated Ticket Opened from Link")
                }
            }
        }
    }

    /**
     * Shows a toast when no account is signed in, and logs out with a formatted message when the
     * account is not a dedicated user. A dedicated user passes through with no effect, and the
     * caller continues in every case.
     */
    private fun ensureDedicatedUser() {
        val application = application as RackspaceCloudApplication
        val account = application.currentAccount

        if (account == null) {
            Toast.makeText(this, resources.getString(R.string.ticket_click_link_not_logged_in),
                    Toast.LENGTH_LONG)
                    .show()
        } else if (!application.isDedicatedUser(account)) {
            val tickedNotOwnedByUser = resources.getString(R.string.ticket_not_owned_by_user)
            logOut(String.format(tickedNotOwnedByUser, account.name))
        }
    }

    private fun routeUserFromOpenTicket(dedicatedActivity: DedicatedActivity, id: String) {
        // Route user to tickets tab
        mTicketId = id
        // Native-onboarded accounts open the ticket fragment directly with the id. Other accounts
        // select the tickets tab, whose listener runs makeTicketRequest and reads mTicketId.
        if (onBoardedForNative()) {
            goToTicketsView(id)
        } else {
            dedicatedActivity.findViewById<Toolbar>(R.id.toolbar)!!.visibility = View.GONE
            dedicatedActivity.navigation.selectedItemId = mSelectedItem!!
        }
    }

    private fun buildBottomBar() {
        mTicketTabPosition = 0
        navigation = findViewById(R.id.navigation)
        navigation.inflateMenu(R.menu.bottom_navigation_dedicated)
        mSelectedItem = R.id.tab_tickets
        // Each tab sets isNativeView, clears the fragment back stack, and shows either a fragment
        // or a WebView page. Returning true marks the item as selected.
        navigation.setOnNavigationItemSelectedListener { item ->
            mCurrentTabId = item.itemId
            when (item.itemId) {
                R.id.tab_support -> {
                    isNativeView = true
                    findViewById<Toolbar>(R.id.toolbar)!!.visibility = View.VISIBLE
                    destroyFragmentBackStack()
                    FabricService.getInstance()
                            .logDedicatedEvent("Dedicated Support Tab Viewed")
                    goToSupportView()
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.tab_tickets -> {
                    if (onBoardedForNative()) {
                        isNativeView = true
                        findViewById<Toolbar>(R.id.toolbar)!!.visibility = View.VISIBLE
                        destroyFragmentBackStack()
                        FabricService.getInstance()
                                .logDedicatedEvent("Dedicated Tickets Tab Viewed")
                        goToTicketsView()
                    } else {
                        // The overlay is shown before the session check. If mSessionId is still
                        // null, it stays up until the session callback reselects this tab.
                        showInProgress()
                        val session = mSessionId
                        if (session != null) {
                            isNativeView = false
                            Analytics.logEvent(
                                    application,
                                    "Dedicated.Tickets.Displayed")
                            FabricService.getInstance().logDedicatedEvent("Dedicated Tickets Tab Viewed")
                            configureWebView()
                            destroyFragmentBackStack()
                            // Pull-to-refresh reruns the ticket request. After the first load
                            // mTicketId is null, so a refresh shows the list.
                            mSwipeRefreshLayout.setOnRefreshListener { makeTicketRequest() }
                            makeTicketRequest()
                        }
                    }
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.tab_devices -> {
                    showInProgress()
                    val session = mSessionId
                    if (session != null) {
                        isNativeView = false
                        val url = if (mUseProductionApi) DEVICES_URL else STAGING_DEVICES_URL
                        Analytics.logEvent(
                                application,
                                "Dedicated.Devices.Displayed")
                        FabricService.getInstance()
                                .logDedicatedEvent("Dedicated Devices Tab Viewed")
                        configureWebView()
                        destroyFragmentBackStack()
                        mSwipeRefreshLayout.setOnRefreshListener {
                            goToUrl(mWebView, if (mUseProductionApi) DEVICES_URL else STAGING_DEVICES_URL)
                        }
                        goToUrl(mWebView, url)
                    }
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.tab_notifications -> {
                    isNativeView = true
                    destroyFragmentBackStack()
                    findViewById<Toolbar>(R.id.toolbar)!!.visibility = View.VISIBLE
                    goToNotificationsView()
                    return@setOnNavigationItemSelectedListener true
                }
                else -> return@setOnNavigationItemSelectedListener false
            }
        }
        // Selecting the default tab runs the listener once now. Before a session exists, the web
        // tabs only show the progress overlay.
        navigation.selectedItemId = mSelectedItem!!
        navigation.labelVisibilityMode = com.google.android.material.bottomnavigation.LabelVisibilityMode.LABEL_VISIBILITY_LABELED
    }

    /**
     * ADJUST_RESIZE shrinks the layout when the soft keyboard opens. JavaScript is enabled for the
     * portal pages, and the parent's toolbar is hidden.
     */
    @SuppressLint("SetJavaScriptEnabled")
    internal fun configureWebView() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mWebView!!.settings.javaScriptEnabled = true
        mWebView!!.visibility = View.VISIBLE
        mToolbar!!.visibility = View.GONE
    }

    /**
     * Counterpart for fragment tabs: it pans instead of resizing and swaps out the WebView and
     * overlay for the fragment container.
     */
    private fun configureNativeView() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        mWebView!!.visibility = View.GONE
        findViewById<FrameLayout>(R.id.progressBarHolder).visibility = View.GONE
        mFrameLayout!!.visibility = View.VISIBLE
    }

    private fun setupSession() {

        val app = application as RackspaceCloudApplication

        mDedicatedLoginService = DedicatedLoginService(
                this,
                app.useProductionApi)

        getSessionId()
    }

    private fun getSessionId() {
        // The overlay is shown only for web-based tickets, so native-onboarded users keep seeing
        // their fragment while the session loads.
        if (!onBoardedForNative()) {
            showInProgress()
        }
        mDedicatedLoginService!!.getSessionId(object : DedicatedLoginService.IdentityTokenCallbackInterface {

            override fun onDownloadFinished(sessionId: String?) {

                // Persists the id, which may be null, to the private sessionPref preferences under
                // session_id.
                getApplicationContext().getSharedPreferences("sessionPref", Context.MODE_PRIVATE)
                        .edit()
                        .putString("session_id", sessionId)
                        .apply()

                mSessionId = sessionId
                // Reselecting the default tab reruns its listener now that mSessionId is set, so
                // the web tickets page loads. This also reloads after a renewal triggered by a
                // 404. Native-onboarded users keep their current tab.
                if (!onBoardedForNative()) {
                    navigation.selectedItemId = mSelectedItem!!
                }
                mSwipeRefreshLayout.isRefreshing = false
            }

            override fun onDownloadFailed() {
                // Any failure ends the session by logging out with the timeout message.
                logOut(getString(R.string.session_time_out))
            }
        })
    }

    /**
     * Does nothing while mSessionId is null. Otherwise it counts one pending idling operation,
     * which onPageFinished releases. It then rewrites the cookies for the current host and loads
     * the URL.
     */
    private fun goToUrl(webView: WebView?, url: String) {

        // If the session is still valid, make the request
        if (mSessionId != null) {
            EspressoIdling.increment()

            val cookieManager = CookieManager.getInstance()
            // Drops cookies that have no expiry first, so a previous JSESSIONID does not linger.
            cookieManager.removeSessionCookie()

            val host = if (mUseProductionApi) BASE_URL else STAGING_BASE_URL

            // Set request headers - cookies
            cookieManager.setCookie(host, String.format("JSESSIONID=%s", mSessionId))
            // Each setCookie call stores one cookie string for the host. The attribute-like
            // strings are passed one per call in the same way.
            cookieManager.setCookie(host, "Path=/portal/")
            cookieManager.setCookie(host, "Secure")
            cookieManager.setCookie(host, "HttpOnly")
            cookieManager.setCookie(host, mDedicatedLoginService!!.loadBalancerCookie)

            // Set request headers - path and device type
            cookieManager.setCookie(host, "path=/")
            cookieManager.setCookie(host, "deviceType=" + "android")

            // Flushes the cookie store before loadUrl so the first request carries the new
            // cookies.
            CookieSyncManager.getInstance().sync()

            webView!!.loadUrl(url)
            clearHistory = true
        }

    }

    /**
     * Called from onPageFinished with the last chosen tab to restore its layout. Support switches
     * back to the fragment container only when isNativeView is set, and tickets use the WebView
     * only when not onboarded for native tickets. Notifications are left unchanged.
     */
    private fun processBottomBarCallback(menuItemId: Int) {
        when (menuItemId) {
            R.id.tab_support -> {
                if (isNativeView) configureNativeView()
            }
            R.id.tab_tickets -> {
                if (!onBoardedForNative()) {
                    configureWebView()
                }
            }
            R.id.tab_devices -> {
                configureWebView()
            }

            // Doesnt need any configuration for notifications view
        }
    }

    inner class CustomWebViewClient : WebViewClient() {
        /**
         * Every in-page navigation is loaded by this WebView itself, hidden behind a fading-in
         * progress overlay until onPageFinished.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            mWebView!!.visibility = View.GONE

            inAnimation = AlphaAnimation(0f, 1f)
            inAnimation!!.duration = 200
            findViewById<FrameLayout>(R.id.progressBarHolder).animation = inAnimation
            findViewById<FrameLayout>(R.id.progressBarHolder).visibility = View.VISIBLE
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            processBottomBarCallback(mCurrentTabId)

            outAnimation = AlphaAnimation(1f, 0f)
            outAnimation!!.duration = 200
            findViewById<FrameLayout>(R.id.progressBarHolder).animation =
                    outAnimation

            findViewById<FrameLayout>(R.id.progressBarHolder).visibility =
                    View.GONE

            // Balances the increment made in goToUrl.
            EspressoIdling.decrement()
            mSwipeRefreshLayout.isRefreshing = false
            // Wipes the history once per goToUrl load, so only the page loaded by that call
            // remains.
            if (clearHistory) {
                clearHistory = false
                mWebView?.clearHistory()
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)

            val errorData = HashMap<String, Any?>()
            errorData["errorCode"] = error?.errorCode
            errorData["errorDesc"] = error?.description
            Analytics.logEvent(
                    application,
                    "Dedicated.WebView Error",
                    errorData)
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            // Logs every HTTP error to analytics. It then shows a short error toast unless the
            // renewal path below returns first.
            super.onReceivedHttpError(view, request, errorResponse)

            val url = request?.url.toString()

            val errorData = HashMap<String, Any?>()
            errorData["errorCode"] = errorResponse?.statusCode
            errorData["errorDesc"] = errorResponse?.reasonPhrase
            Analytics.logEvent(
                    application,
                    "Dedicated.WebView HTTP Error",
                    errorData)

            // Handle session timeout
            if (errorResponse != null) {
                val statusCode = errorResponse.statusCode
                // A 404 on the main page is treated as an expired portal session. If the app
                // session is still active, a new session id is fetched and no error toast is shown.
                if (statusCode == 404 && request?.isForMainFrame == true) {

                    // Renew the session if the app still considers it active.
                    val app = application as RackspaceCloudApplication
                    // If the app session has also expired, the toast below is shown instead of
                    // renewing.
                    if (app.userSessionTimer.isSessionActive()) {
                        // The session callback reselects the default tab for web tickets, which
                        // reloads the page with the new cookie.
                        getSessionId()
                        return
                    }
                }
            }

            // Otherwise, show error toast
            Toast.makeText(
                    this@DedicatedActivity,
                    getString(R.string.dedicated_activity_webview_http_error_txt),
                    Toast.LENGTH_SHORT)
                    .show()
        }
    }

    /**
     * Replaces the content frame with the native tickets fragment and passes the optional id as
     * PassedTicket, where null opens the list. commitAllowingStateLoss permits the commit even
     * after the activity's state has been saved.
     */
    private fun goToTicketsView(ticketId: String? = null) {
        configureNativeView()

        // Skips the transaction once the activity is finishing or destroyed.
        if (!isFinishing && !isDestroyed) {
            val transaction = fragmentManager.beginTransaction()
            val bundle = Bundle()
            bundle.putString("PassedTicket", ticketId)
            val notificationsFragment = ConsolidatedTicketsFragmentV2.newInstance()
            notificationsFragment.arguments = bundle
            transaction.replace(R.id.content_frame, notificationsFragment)
                    .commitAllowingStateLoss()
        }
    }

    internal fun goToSupportView() {
        configureNativeView()


        if (!isFinishing && !isDestroyed) {
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, SupportFragment.newInstance())
                    .commit()
        }
    }

    internal fun goToNotificationsView() {
        configureNativeView()

        if (!isFinishing && !isDestroyed) {
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, NotificationsFragmentV2.newInstance())
                    .commit()
        }
    }

    /**
     * Pops once for each entry counted at the start. popBackStack is asynchronous, so
     * backStackEntryCount does not shrink during the loop.
     */
    fun destroyFragmentBackStack() {
        val fm = fragmentManager
        for (i in 0 until fm.backStackEntryCount) {
            fm.popBackStack()
        }
    }

    /**
     * Hides both content views and fades the overlay in. onPageFinished or configureNativeView
     * hides it again.
     */
    internal fun showInProgress() {
        mWebView!!.visibility = View.GONE
        mFrameLayout!!.visibility = View.GONE
        inAnimation = AlphaAnimation(0f, 1f)
        inAnimation!!.duration = 200
        findViewById<FrameLayout>(R.id.progressBarHolder)!!.animation =
                inAnimation
        findViewById<FrameLayout>(R.id.progressBarHolder)!!.visibility =
                View.VISIBLE
    }

    // Opens the call support page
    fun goToCallSupportView(webView: WebView) {
        // Loads into the given WebView rather than mWebView, with the same session cookies as the
        // tabs.
        goToUrl(webView, if (mUseProductionApi) CALL_SUPPORT_URL else STAGING_CALL_SUPPORT_URL)
    }

    /**
     * For example, with mTicketId "123" the detail template's %s becomes 123; without an id, the
     * list URL is used.
     */
    internal fun makeTicketRequest() {

        var ticketsUrl = if (mUseProductionApi) TICKETS_URL else STAGING_TICKETS_URL
        val ticketsDetailUrl = if (mUseProductionApi) TICKET_DETAIL_URL else STAGING_TICKET_DETAIL_URL

        val ticketId = mTicketId
        if (ticketId != null) {
            ticketsUrl = String.format(ticketsDetailUrl, ticketId)
        }

        // Cleared before loading so a linked ticket opens its detail page only once.
        mTicketId = null

        goToUrl(mWebView, ticketsUrl)
    }

    /**
     * Read from the application on each call, so tab behaviour follows the current onboarding
     * state.
     */
    internal fun onBoardedForNative() : Boolean{
            val application = application as RackspaceCloudApplication
            return application.isDedicatedOnBoardedForCTTickets()
        }

    /**
     * Back walks WebView history only on a web tab. Otherwise, with no fragments stacked and a
     * non-default tab showing, it returns to the default tab. Only after that does it fall through
     * to the default behaviour.
     */
    override fun onBackPressed() {
        if (mWebView != null && mWebView!!.canGoBack() && !isNativeView) {
            mWebView?.goBack()
            // The overlay stays up until the previous page finishes loading.
            showInProgress()
        } else {
            val fragCount = fragmentManager.backStackEntryCount
            if (fragCount == 0 && navigation.selectedItemId != mSelectedItem) {
                navigation.selectedItemId = mSelectedItem!!
            } else {
                super.onBackPressed()
            }

        }
    }
}
