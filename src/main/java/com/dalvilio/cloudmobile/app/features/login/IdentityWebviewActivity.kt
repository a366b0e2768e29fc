/*
 * Runs a federated sign-in inside a WebView and turns the token the page exposes into a stored
 * account. onCreate loads the federation page for the email from the intent. Each finished page is
 * read by JavaScript for an auth_token element, and validateToken checks that token with a GET to
 * the identity tokens endpoint. postApi then sends the token and tenant id to AuthenticatorClient,
 * whose success callback saves the credentials and opens the dedicated or main screen. The shared
 * flags submit and isErrorReceived control error dialogs, and every failure ends in
 * showLoginFailedDialog, which finishes the activity on OK.
 */
package com.dalvilio.cloudmobile.app.features.login

import android.accounts.Account
import android.accounts.AccountManager
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.dalvilio.cloudmobile.BuildConfig
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.datamanager.LoginDataManagerImpl
import com.dalvilio.cloudmobile.app.data.other.AccountManagerRepositoryImpl
import com.dalvilio.cloudmobile.app.data.pref.PrefRepositoryImpl
import com.dalvilio.cloudmobile.app.data.remote.login.LoginRepositoryImpl
import com.dalvilio.cloudmobile.app.utils.NetworkUitls
import com.dalvilio.cloudmobile.authentication.DedicatedActivity
import com.dalvilio.cloudmobile.authentication.MainActivity
import com.dalvilio.cloudmobile.authenticator.AuthenticatorClient
import com.dalvilio.cloudmobile.network.OkHttpStack

import org.json.JSONException
import org.json.JSONObject

import java.util.HashMap

class IdentityWebviewActivity : AppCompatActivity(), LoginView {

    /**
     * Set by onReceivedHttpError so that the onPageFinished call which follows the failed load
     * skips token extraction; onPageFinished clears it again, so it suppresses only one page.
     */
    private var isErrorReceived: Boolean = false
    private lateinit var mPresenter : LoginPresenter
    /**
     * Copied from the intent's "submit" extra in onCreate. While it is true, an HTTP error
     * produces a failure dialog. It is cleared after the first page finishes or the first reported
     * HTTP error, so later errors are silent.
     */
    var submit: Boolean = false

    // Built on the first sign-in attempt and reused by later ones.
    private val mAuthRequestQueue by lazy { Volley.newRequestQueue(this, OkHttpStack()) }

    /**
     * Shows the progress overlay with a 200 ms fade-in, installs the WebViewClient that drives the
     * rest of the flow, and then loads urlApi. The email is captured by the client and later
     * passed to setFederationAccount and validateToken.
     */
    private fun loadUrlWebView(urlApi: String, email: String) {
        inAnimation = AlphaAnimation(0.0f, 1.0f)
        inAnimation!!.duration = 200
        outAnimation = AlphaAnimation(1.0f, 0.0f)
        outAnimation!!.duration = 200
        setProgressBarHolder(inAnimation!!, View.VISIBLE, View.GONE)
        try {
            mWebView.webViewClient = WebViewClient()
            mWebView.webViewClient = object: WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    setProgressBarHolder(outAnimation!!, View.GONE, View.VISIBLE)
                    // An HTTP error on this load already showed the failure dialog, so the flag is
                    // consumed and no token is read from the error page.
                    if (isErrorReceived){
                        isErrorReceived = false
                        return
                    }

                    mApplication!!.setFederationAccount(email, true)

                    // The script reads the text of the page's auth_token element. Pages without
                    // that element produce no quoted result, so they never reach validateToken.
                    mWebView.evaluateJavascript("document.getElementById('auth_token').textContent",
                            object  : ValueCallback<String> {
                                override fun onReceiveValue(s: String) {
                                    // The script result is JSON-encoded, so strip the surrounding quotes
                                    if (s.startsWith("\"") && s.endsWith("\"")) {
                                        tokenResult = s.substring(1, s.length - 1)
                                    }
                                    if (tokenResult != null) {
                                        validateToken(tokenResult.toString(),email)
                                        // Cleared after use so that a later page finish cannot
                                        // resend the same token.
                                        tokenResult = null
                                    }
                                }
                            })
                    submit = false
                }

                override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                    setProgressBarHolder(outAnimation!!, View.GONE, View.VISIBLE)
                    if (submit){
                        showLoginFailedDialog(getString(R.string.loginError), getString(R.string.authenticationError))
                        isErrorReceived = true
                        submit = false
                    }
                }

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {

                }

                // The load is cancelled rather than continued past the certificate error, and the
                // user gets the generic authentication-failure dialog.
                override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                    handler.cancel()
                    showLoginFailedDialog(getString(R.string.loginError), getString(R.string.authenticationError))
                }
            }
            // JavaScript must be enabled here, or the evaluateJavascript call in onPageFinished
            // could not read the token.
            mWebView.settings.javaScriptEnabled = true
            mWebView.settings.setSupportZoom(true)
            mWebView.settings.allowContentAccess = true
            mWebView.settings.builtInZoomControls = true
            mWebView.settings.displayZoomControls = false
            mWebView.loadUrl(urlApi)

        } catch (e: Exception) {

        }
    }
    /**
     * Toggles between the loading overlay and the WebView. Callers pass the fade-in with overlay
     * VISIBLE and WebView GONE, or the fade-out with the reverse. inAnimation and outAnimation are
     * only created in loadUrlWebView, so calls made before that would hit a null.
     */
    private fun setProgressBarHolder(animation: AlphaAnimation, progressBarHolderVisibility: Int, mWebViewVisibility: Int) {
        findViewById<FrameLayout>(R.id.progressBarHolder)!!.animation = animation
        findViewById<FrameLayout>(R.id.progressBarHolder)!!.visibility = progressBarHolderVisibility
        mWebView.visibility = mWebViewVisibility
    }
    /**
     * Builds a one-button dialog from forget_login_alert with the cancel button and the
     * forget-login view hidden. The OK button is stretched to full width. The dialog cannot be
     * dismissed by back or outside taps, so OK is the only exit, and OK always finishes this
     * activity.
     */
    fun showLoginFailedDialog(header: String, message: String) {

        val inflater = LayoutInflater.from(this)
        val view : View = inflater.inflate(R.layout.forget_login_alert, null)
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setView(view)

        val dialog: AlertDialog = alertDialog.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val cancel = view.findViewById<TextView>(R.id.cancel)
        cancel.visibility = View.GONE
        val forgetLogin = view.findViewById<View>(R.id.forgetLoginView)
        forgetLogin.visibility = View.GONE
        view.findViewById<TextView>(R.id.headerText).text = header
        val messageText = view.findViewById<TextView>(R.id.messageText)
        messageText.text = message
        val okButton = view.findViewById<TextView>(R.id.ok)
        okButton.text = "OK"
        val okLayout = view.findViewById<TextView>(R.id.ok)?.layoutParams as LinearLayout.LayoutParams
        okLayout.width = ViewGroup.LayoutParams.MATCH_PARENT
        okLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT
        view.findViewById<TextView>(R.id.ok)?.layoutParams = okLayout

        view.findViewById<TextView>(R.id.ok).setOnClickListener {
            // Only a header equal to the literal "Network issue" relaunches LoginActivityV2 before
            // finishing. Any other header just closes this screen.
            if (header == "Network issue"){
                val intent = Intent(this,LoginActivityV2::class.java)
                startActivity(intent)
            }
            dialog.dismiss()
            finish()
        }

        // The 310 dp width is converted to pixels for the current screen; at a density of 2.0 it
        // becomes 620 px.
        val fpx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 310F, resources.displayMetrics)
        dialog.setCancelable(false)
        dialog.show()
        dialog.window!!.setLayout(fpx.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Assigned in onCreate before loadUrlWebView runs, which every WebView access depends on.
     */
    private lateinit var mWebView : WebView
    /**
     * Holds the unquoted token between the JavaScript callback and validateToken, and is null
     * otherwise.
     */
    var tokenResult : String? = null
    private lateinit var mRequestQueue: RequestQueue
    private var mApplication: RackspaceCloudApplication? = null
    private var inAnimation: AlphaAnimation? = null
    private var outAnimation: AlphaAnimation? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identity_webview)

        // Both extras are read with a non-null assertion, so the activity must be started with an
        // extras bundle containing userNameEmail.
        val userNameEmail = intent.extras!!.getString("userNameEmail")

        submit = intent.extras!!.getBoolean("submit")

        // The email is appended to the federation path unchanged, so the login page that loads
        // depends on that address.
        val url = "https://login.dalvilio.com/federate/to/$userNameEmail"

        mWebView = findViewById<WebView>(R.id.identity_web_view)
        mApplication = application as RackspaceCloudApplication
        try {
            if (isNetworkConnected()){
                loadUrlWebView(url, userNameEmail!!)
            } else {
                showLoginFailedDialog(getString(R.string.networkError), getString(R.string.internetCheck))
            }

        } catch (e: Exception) {

        }

    }
    override fun isNetworkConnected(): Boolean {
        return NetworkUitls.isNetworkConnected(this)
    }
    /**
     * super.onBackPressed finishes this screen, and LoginActivityV2 is then started in its place.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this,LoginActivityV2::class.java)
        startActivity(intent)
    }
    override fun onResume() {
        super.onResume()
        // Refreshed on every resume from the application-wide Volley queue.
        mRequestQueue = (applicationContext as RackspaceCloudApplication).requestQueue
    }
    /**
     * Builds a body shaped like {"auth":{"tenantId":tenantId,"token":{"id":token}}}. It
     * authenticates through AuthenticatorClient on the lazily created OkHttp-backed queue, with
     * auth type "identity". The callbacks either show the failure dialog or persist the account
     * and leave this screen.
     */
    fun postApi(token: String, tenantId: String, email: String ) {
        val root = JSONObject()
        val auth = JSONObject()
        val tokenJson = JSONObject()
        tokenJson.put("id", token)
        auth.put("tenantId", tenantId)
        auth.put("token", tokenJson)
        root.put("auth", auth)

        val mApplication = applicationContext as RackspaceCloudApplication
        val mAuthenticator = AuthenticatorClient(mAuthRequestQueue, mApplication.objectMapper, mApplication.useProductionApi)
        mAuthenticator.attemptAuth(this, root, "identity", 1, Handler(), object : AuthenticatorClient.Callbacks {
            override fun onAuthenticationFailure(ex: Bundle?) {
                setProgressBarHolder(outAnimation!!, View.GONE, View.VISIBLE)
                showLoginFailedDialog(getString(R.string.loginError), getString(R.string.authenticationError))
            }

            override fun onAuthenticationResult(accountCredentials: Bundle?) {
                // The password entry is blanked before the credentials bundle is stored, since
                // this flow has no password.
                accountCredentials?.putString("PASSWORD", "")
                val applicationContext = applicationContext
                val accountManager = AccountManager.get(applicationContext)
                val loginDataManager = LoginDataManagerImpl(applicationContext,
                        AccountManagerRepositoryImpl(accountManager),
                        PrefRepositoryImpl(PreferenceManager.getDefaultSharedPreferences(applicationContext)),
                        LoginRepositoryImpl(applicationContext))
                mPresenter = LoginPresenterImpl(this@IdentityWebviewActivity, loginDataManager)
                val loginDataManageriMPL = AccountManagerRepositoryImpl(AccountManager.get(applicationContext))
                loginDataManageriMPL.setLoginResponseUserIdentityData(accountCredentials, false)
                // The account is keyed by the "username" in the result bundle, and the email-based
                // federation record is linked to that name.
                val accountUserName = accountCredentials!!.getString("username")
                val account = Account(accountUserName, "com.dalvilio.cloudmobile")
                this@IdentityWebviewActivity.mApplication!!.updateFederationAccount(email, accountUserName)
                // userType is stored as text and converted here. A missing value yields null,
                // which falls through to the main screen like any type other than 2.
                val accountType = mPresenter.getUserData(account, "userType")?.toInt()
                // User type 2 is a dedicated account
                if (accountType == 2) {
                    showDedicatedActivity()
                } else {
                    showMainActivity()
                }
                setProgressBarHolder(outAnimation!!, View.GONE, View.VISIBLE)
                finish()
            }
        })
    }
    override fun showDedicatedActivity() {
        val intent = Intent(this, DedicatedActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }
    override fun showMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }
    fun validateToken(token: String, email: String) {
        setProgressBarHolder(inAnimation!!, View.VISIBLE, View.GONE)
        // Staging builds always use the fixed staging identity host; other builds use the
        // application's auth URI. In both cases the token is placed in the path and also sent as
        // X-Auth-Token.
        val url = if (BuildConfig.BUILD_TYPE == "staging")
            "https://staging.identity.api.rackspacecloud.com/v2.0/tokens/${token}"
        else
            "${RackspaceCloudApplication.getAuthUri()}/tokens/${token}"
        val mRequestQueue = (applicationContext as RackspaceCloudApplication).requestQueue
        val jsObjRequest = object : JsonObjectRequest(Request.Method.GET, url, null,
                object : Response.Listener<JSONObject> {

                    override fun onResponse(response: JSONObject) {
                        try {
                            // Expects access.token.id and access.token.tenant.id in the response.
                            // If either is missing, a JSONException is thrown and handled below by
                            // the failure dialog instead of calling postApi.
                            val tokenid = response.getJSONObject("access").getJSONObject("token").get("id").toString()
                            val tenantid = response.getJSONObject("access").getJSONObject("token").getJSONObject("tenant").get("id").toString()
                            postApi(tokenid, tenantid, email)
                        } catch (e: JSONException) {
                            setProgressBarHolder(outAnimation!!, View.GONE, View.VISIBLE)
                            showLoginFailedDialog(getString(R.string.loginError), getString(R.string.authenticationError))
                        }
                    }
                },
                Response.ErrorListener { error: VolleyError? ->
                    setProgressBarHolder(outAnimation!!, View.GONE, View.VISIBLE)
                    showLoginFailedDialog(getString(R.string.loginError), getString(R.string.authenticationError))
                    if (error is com.android.volley.AuthFailureError) {
                        //Failed due to incorrect credentials
                        Log.d("TAG", "onFailure" + error)
                    } else {
                        Log.d("TAG", "onFailure" + error)
                    }
                }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                headers["X-Auth-Token"] = token
                return headers
            }
        }
        mRequestQueue.add(jsObjRequest)

    }
    /**
     * The LoginView callbacks from here down have empty bodies, so presenter calls to them have no
     * effect on this screen; all user feedback goes through showLoginFailedDialog.
     */
    override fun showLoginError(ex: Any?, authType: Int?) {
    }

    override fun showProgressDialog() {
    }

    override fun hideProgressDialog() {
    }

    override fun showSnackbar(messageResourceId: Int) {
    }

    override fun showEmailLoginDialog() {
    }

    override fun showNoUsernameError() {
    }

    override fun showNoPasswordError() {
    }

    override fun showToast(message: Int, duration: Int) {
    }

    override fun hideKeyboard(view: View?) {
    }
}
