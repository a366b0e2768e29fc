/*
 * Runs the login screen. It shows either a username and password form or lists of saved cloud,
 * dedicated and federated accounts, and every login attempt goes through doUserLogin to the
 * presenter. The presenter reports back through the LoginView callbacks. On success it calls
 * showMainActivity or showDedicatedActivity. On failure it calls showLoginError, which branches on
 * the error code into a change-password form, a multi-factor dialog or a toast. Fields carry state
 * from a request to its callback: isSavedAccountLogin and savedAccount record which path started
 * the login, and mMultiFactorData holds the credentials used to resend or finish a multi-factor
 * login.
 */
package com.dalvilio.cloudmobile.app.features.login

import android.accounts.Account
import android.accounts.AccountManager
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.preference.PreferenceManager
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.datamanager.LoginDataManagerImpl
import com.dalvilio.cloudmobile.app.data.other.AccountManagerRepositoryImpl
import com.dalvilio.cloudmobile.app.data.pref.PrefRepositoryImpl
import com.dalvilio.cloudmobile.app.data.remote.login.LoginRepository
import com.dalvilio.cloudmobile.app.data.remote.login.LoginRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseActivity
import com.dalvilio.cloudmobile.app.features.emailSetup.RackspaceEmailSetupActivity
import com.dalvilio.cloudmobile.app.features.server.create.image.distro.IdentityFederationAdapter
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.authentication.DedicatedActivity
import com.dalvilio.cloudmobile.authentication.MainActivity
import com.dalvilio.cloudmobile.authentication.MultiFactorLoginDialog
import com.dalvilio.cloudmobile.authenticator.AuthenticatorClient
import com.dalvilio.cloudmobile.ui.AboutActivity

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class LoginActivityV2 : BaseActivity(), LoginView {

    /**
     * Stays null unless setupSavedAccountsList finds at least one cloud account. The empty-list
     * checks treat null as zero items.
     */
    private var mCloudAdapter: SavedAccountsListAdapter? = null
    private var mDedicatedAdapter: SavedAccountsListAdapter? = null
    private var federationAdapter: IdentityFederationAdapter? = null
    /**
     * Created only in setupSavedAccountsList and handed to each saved-accounts adapter. getAdapter
     * asserts it is non-null, so it must exist before any adapter is built.
     */
    private var mHandler: Handler? = null
    private lateinit var mPresenter: LoginPresenter
    /**
     * Read once in onCreate. When true, the saved accounts section is shown even if there are no
     * cloud or dedicated accounts.
     */
    private var isFederated: Boolean = false
    /**
     * Assigned only in setupSavedAccountsList when isFederated is true. It is the list given to
     * the identity adapter, and removeSavedIdentityAccount edits it on swipe.
     */
    private lateinit var federatedAccountTotalList: ArrayList<String>
    /**
     * Set by attemptLogin or doSavedAccountLogin. showMFADialog and resendMultiFactorCode read it
     * after a multi-factor request comes back.
     */
    private var mMultiFactorData: MultiFactorData? = null
    /**
     * Taken from the "PASSWORD" entry of the failure bundle that asked for multi-factor. It is
     * sent as actualPassword when the pin is submitted.
     */
    private var mActualPwd: String? = null
    private var mApplication: RackspaceCloudApplication? = null
    /**
     * Set when logging in with a saved account; savedAccount is the account that was used.
     */
    private var isSavedAccountLogin: Boolean = false
    /**
     * Assigned only in doSavedAccountLogin, so code that reads it first checks
     * isSavedAccountLogin.
     */
    private lateinit var savedAccount: Account

    /**
     * Builds the presenter and shows either the login form or the saved accounts list
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_enhanced)
        window.statusBarColor = resources.getColor(android.R.color.black)
        mApplication = application as RackspaceCloudApplication
        // The presenter is built here from AccountManager, the default shared preferences and a
        // login repository. All later account and preference work goes through mPresenter.
        val accountManager = AccountManager.get(this)
        val accountManagerRepo = AccountManagerRepositoryImpl(accountManager)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val prefManager = PrefRepositoryImpl(prefs)
        val rackspaceLoginRepo = LoginRepositoryImpl(this)
        val dataManager = LoginDataManagerImpl(this, accountManagerRepo, prefManager, rackspaceLoginRepo)
        mPresenter = LoginPresenterImpl(this, dataManager)
        isFederated = RackspaceCloudApplication().isFederatedAccount()
        // A switch-login intent logs in at once with the Account and optional OTP pin from its
        // extras. It returns before any click listeners or sections are set up, and it expects
        // PARAM_ACCOUNT_KEY to hold an Account.
        if (getAnotherUserLogin()) {
            val otpPin = intent?.getStringExtra(PARAM_OTPPIN_KEY)
            doSavedAccountLogin(intent?.getParcelableExtra<Parcelable>(PARAM_ACCOUNT_KEY) as Account, otpPin)
            return
        }
        findViewById<TextView>(R.id.forgot_password_btn).setOnClickListener { navigateToPasswordReset() }
        findViewById<TextView>(R.id.rackspace_email_setup_btn).setOnClickListener { navigateToEmailSetup() }
        findViewById<TextView>(R.id.privacy_policy_btn).setOnClickListener { navigateToAbout() }
        findViewById<TextView>(R.id.organization_login_btn).setOnClickListener { navigateToIdentityProvider() }
        // There are three layouts. With PARAM_SHOW_CANCEL the form is shown and cancel finishes
        // the activity. With no saved accounts and no federation the plain form is shown.
        // Otherwise the saved accounts list is shown.
        if (getCancelShouldFinish()) {
            showLoginFormSection()
            setupLoginForm()
            findViewById<Button>(R.id.login_cancel_btn).visibility = View.VISIBLE
            findViewById<Button>(R.id.login_cancel_btn).setOnClickListener { finish() }
        } else if (!mPresenter.hasSavedAccounts() && !isFederated) {
            showLoginFormSection()
            setupLoginForm()
        } else {
            showSavedAccountsSection()
            setupSavedAccountsList()
        }

        window.statusBarColor = resources.getColor(R.color.theme_black)
        // Shown on every creation that does not take the switch-login path.
        showDecomissionPopup()
    }

    override fun onDestroy() {
        mPresenter.onDetach()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Clears every pending callback and message on the handler shared with the saved-accounts
        // adapters. The handler is null when only the form was set up, hence the safe call.
        mHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Stores the typed credentials as multi-factor data first, so that a later multi-factor
     * request or resend can reuse them. The username also serves as the display name, and
     * identityType 1 marks a password login.
     */
    private fun attemptLogin() {
        mMultiFactorData = MultiFactorData(findViewById<EditText>(R.id.username_et).text.toString(),
            findViewById<EditText>(R.id.password_et).text.toString(),
            null, "", null)
        doUserLogin(findViewById<EditText>(R.id.username_et).text.toString(),
            findViewById<EditText>(R.id.password_et).text.toString(),
            findViewById<EditText>(R.id.username_et).text.toString(), 1, "")
    }

    private fun doChangePassword(userName: String, currentPassword: String, newPassword: String) {
        // On failure it only shows a toast. On success it logs in with the new password: a saved
        // account uses the given userName and its stored displayName, while a form login reads
        // username_et and new_password_et again.
        mPresenter.userChangePassword(userName, currentPassword, newPassword, object : LoginRepository.ChangeUserPassword {
            override fun onFailure() {
                showToast(R.string.global_network_response_default_error_txt)
            }

            override fun onSuccess() {
                if (isSavedAccountLogin) {
                    val displayName = mPresenter.getUserData(savedAccount, "displayName")
                    doUserLogin(userName, newPassword, displayName, 1, null)
                } else {
                    doUserLogin(findViewById<EditText>(R.id.username_et).text.toString(),
                        findViewById<EditText>(R.id.new_password_et).text.toString(),
                        findViewById<EditText>(R.id.username_et).text.toString(),
                        1, null)
                }
            }
        })
    }

    private fun doSavedAccountLogin(account: Account, eTotpPin: String?) {
        // These two fields let the result callbacks tell a saved-account login from a manual one,
        // for analytics and for password-expired handling.
        isSavedAccountLogin = true
        savedAccount = account
        // Any exception while reading the stored password is treated as no password, which sends
        // the account down the removal branch below.
        val password: String? = try {
            mPresenter.getUserPassword(account)
        } catch (ex: Exception) {
            null
        }

        val date = Date().toString()
        // The current date is written to the account's "date" user data before its data is
        // checked, even if the account is then removed.
        mPresenter.setUserData(account, "date", date)

        val displayName = mPresenter.getUserData(account, "displayName")
        val identityType = mPresenter.getUserData(account, "userType")?.toInt()
        val accountNumber = mPresenter.getUserData(account, "accountNumber")

        // If the password, account name or stored "userType" is missing, the saved account is
        // deleted. The form is shown with the stored display name in the username field and focus
        // moved to the password field.
        if (password == null || account.name == null || identityType == null) {
            mPresenter.removeSavedAccount(account)
            Analytics.logEvent(application, "Login.Account Removed")
            showLoginFormSection()
            setupLoginForm()
            findViewById<EditText>(R.id.username_et).setText(displayName)
            findViewById<TextInputLayout>(R.id.layout_password).requestFocus()
        } else {
            doUserLogin(account.name, password, displayName, 1, null)
            // Unlike attemptLogin, the display name and account number come from stored user data.
            // A non-empty eTotpPin from the caller overrides mCurrentEotpPin.
            mMultiFactorData = MultiFactorData(account.name, password, displayName, accountNumber, null)
            if (!eTotpPin.isNullOrEmpty()) {
                mMultiFactorData!!.mCurrentEotpPin = eTotpPin
            }
        }
    }

    /**
     * @param identityType 1 for a password login, 2 for a login with a multi-factor pin
     * @param actualPassword only applicable for multi-factor logins with pin code.
     * Denotes the REAL password
     */
    private fun doUserLogin(userName: String, userPwd: String, displayName: String?, identityType: Int?, actualPassword: String?) {
        // Each increment is matched by a decrement in showMainActivity, showDedicatedActivity or
        // showLoginError when the presenter reports back.
        EspressoIdling.increment()
        showProgressDialog()
        (application as RackspaceCloudApplication).setAnalyticsObject(null)
        mPresenter.userLogin(userName, userPwd, displayName, identityType, actualPassword)
    }

    /**
     * Each adapter gets its own SavedAccountsListPresenter over the given list and category. The
     * listener sends row removal, password change and login back into this activity.
     */
    private fun getAdapter(accountsList: ArrayList<Account>, accountCategory: String): SavedAccountsListAdapter {
        val accountManager = AccountManager.get(this)
        val accountManagerRepo = AccountManagerRepositoryImpl(accountManager)
        val presenter = SavedAccountsListPresenter(accountsList, accountCategory, accountManagerRepo)
        //This allows the adapter to talk to us
        val listener = object : SavedAccountsListAdapter.OnItemClickListener {
            override fun onAccountRemove(account: Account, accountCategory: String, adapterPosition: Int) {
                removeSavedAccountFromList(account, accountCategory, adapterPosition)
            }

            override fun onConfirmChangePassword(accountname: String, password: String, newPassword: String) {
                doChangePassword(accountname, password, newPassword)
            }

            override fun onUserLogin(account: Account, eTotpPin: String?) {
                doSavedAccountLogin(account, eTotpPin)
            }
        }


        // Requires mHandler, so this may only run after setupSavedAccountsList has created it.
        return SavedAccountsListAdapter(presenter, mHandler!!, listener)
    }

    private fun getAnotherUserLogin(): Boolean {
        // Returns false when the intent or the extra is absent.
        return intent?.getBooleanExtra(PARAM_SWITCH_LOGIN, false) ?: false
    }

    private fun getCancelShouldFinish(): Boolean {
        return intent?.getBooleanExtra(PARAM_SHOW_CANCEL, false) ?: false
    }

    private fun getIdentityAdapter(accountsList: ArrayList<String>): IdentityFederationAdapter {
        //This allows the adapter to talk to us
        val listener = object : IdentityFederationAdapter.OnItemClickListener {
            override fun navigationToWebView(accountname: String) {
                identityWebviewNavigation(accountname)
            }
        }
        return IdentityFederationAdapter(accountsList, listener)
    }

    private fun getListItemListener(identityAdapter: IdentityFederationAdapter): ItemTouchHelper {
        // Swiping left or right removes the federated account at that row. Drag flags are 0 and
        // onMove returns false, so rows cannot be reordered.
        return ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val account = identityAdapter.getAccountAt(viewHolder.adapterPosition)
                removeSavedIdentityAccount(account, identityAdapter, viewHolder.adapterPosition)
            }
        })
    }

    private fun getListItemTouchHelper(mAdapter: SavedAccountsListAdapter): ItemTouchHelper {
        // Swiping left or right removes a saved account. An account with multi-factor enabled
        // first asks for confirmation instead of being removed at once.
        return ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val account = mAdapter.getAccountAt(viewHolder.adapterPosition)

                if (mPresenter.isMFAEnabled(account)) {
                    // The adapter is notified before the dialog opens. The account stays in the
                    // adapter's list unless the user taps the positive button in
                    // showDialogToDisableMFA.
                    mAdapter.notifyItemRemoved(viewHolder.adapterPosition + 1)
                    mAdapter.notifyItemRangeChanged(viewHolder.adapterPosition, mAdapter.itemCount)
                    showDialogToDisableMFA(account, mAdapter, viewHolder.adapterPosition)
                } else {
                    removeSavedAccount(account, mAdapter, viewHolder.adapterPosition)
                }
            }
        })
    }

    /**
     * Shows the privacy policy
     */
    private fun navigateToAbout() {
        startActivity(Intent(this, AboutActivity::class.java))
    }

    /**
     * Re-validates the login button whenever the text of a login field changes.
     */
    private fun getOnTextChangeListener(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                validateLoginBtn()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // not implemented
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // not implemented
            }
        }
    }

    private fun hideAccountsLabels(accountsList: String) {
        // Only "CLOUD" and "DEDICATED" match; any other category leaves both labels visible.
        when (accountsList) {
            "CLOUD" -> findViewById<TextView>(R.id.cloud_accounts_label).visibility = View.GONE
            "DEDICATED" -> findViewById<TextView>(R.id.dedicated_accounts_label).visibility = View.GONE
        }
    }

    /**
     * Undoes showLoginFormChangePasswordSection. It then calls setupLoginForm again to restore the
     * login click listener that setupLoginFormChangePassword replaced.
     */
    private fun hideLoginFormChangePasswordSection() {
        findViewById<TextView>(R.id.password_expired_tv).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.layout_new_password).visibility = View.GONE
        findViewById<Button>(R.id.login_btn).text = getString(R.string.login_login_btn_txt)
        findViewById<Button>(R.id.login_cancel_btn).visibility = View.GONE
        findViewById<EditText>(R.id.username_et).clearComposingText()
        findViewById<EditText>(R.id.password_et).clearComposingText()
        setupLoginForm()
    }

    private fun identityWebviewNavigation(userNameEmail: String) {
        // The chosen account name is passed under "userNameEmail" with "submit" set to true. The
        // activity then finishes, so Back does not return to this screen.
        val intent = Intent(this, IdentityWebviewActivity::class.java)
        intent.putExtra("userNameEmail", userNameEmail)
        intent.putExtra("submit", true)
        startActivity(intent)
        finish()
    }

    private fun navigateToEmailSetup() {
        startActivity(Intent(this, RackspaceEmailSetupActivity::class.java))
    }

    /**
     * Navigate to Identity provider login in page
     */
    private fun navigateToIdentityProvider() {
        startActivity(Intent(this, IdentityProviderActivity::class.java))
    }

    /**
     * Navigate to the password reset page
     */
    private fun navigateToPasswordReset() {
        val url = "https://login.cloudvendor.example/reset"
        // Opens the reset page in whatever app handles ACTION_VIEW for that URL.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    /**
     * Removes saved account from AccountManager
     */
    private fun removeSavedAccount(account: Account, mAdapter: SavedAccountsListAdapter?, adapterPosition: Int) {
        // Deletes the stored account through the presenter, then removes the row from the
        // adapter's backing list by position and refreshes the whole adapter.
        mPresenter.removeSavedAccount(account)
        Analytics.logEvent(application, "Login.Account Removed")
        mAdapter?.mPresenter?.accountList?.removeAt(adapterPosition)
        mAdapter?.notifyDataSetChanged()
        // With a null adapter, itemCount is null, which is not equal to 0, so no label is hidden.
        if (mAdapter?.itemCount == 0) {
            hideAccountsLabels((mAdapter.mPresenter.accountCategory))
        }
        // The form comes back only when all three lists are empty or were never built. For
        // example, cloud 0, dedicated null and federation null all count as 0, so the form is
        // shown.
        if ((mCloudAdapter?.itemCount ?: 0) == 0 && (mDedicatedAdapter?.itemCount ?: 0) == 0 && (federationAdapter?.itemCount ?: 0) == 0) {
            showLoginFormSection()
            setupLoginForm()
        }
    }

    private fun removeSavedAccountFromList(account: Account, accountCategory: String, adapterPosition: Int) {
        // Any category other than "CLOUD" is routed to the dedicated adapter.
        if (accountCategory == "CLOUD") {
            removeSavedAccount(account, mCloudAdapter, adapterPosition)
        } else {
            removeSavedAccount(account, mDedicatedAdapter, adapterPosition)
        }
    }

    /**
     * Removes the saved account for federation credentials
     */
    private fun removeSavedIdentityAccount(accountName: String, identityAdapter: IdentityFederationAdapter?, adapterPosition: Int) {
        // Drops the name from the application's federation list. If loadMap links it to an
        // AccountManager account name, every AccountManager account with that name is removed
        // along with the logged-in federation record.
        mApplication!!.removeFederationAccount(accountName)
        val accountManager = AccountManager.get(application)
        val linkedAccountMap = mApplication!!.loadMap()
        if (linkedAccountMap.containsKey(accountName)) {
            val accountManagerAccount = linkedAccountMap[accountName]
            val mobilityAccounts = accountManager.accounts
            for (account in mobilityAccounts) {
                if (account.name == accountManagerAccount) {
                    accountManager.removeAccount(account, null, null)
                }
            }
            mApplication!!.removeLoggedInFederationAccount(accountName)
        }
        Analytics.logEvent(application, "Login.Account Removed")

        //local deletion list of accounts
        federatedAccountTotalList.remove(accountName)
        // The position-based notifications are followed by a full notifyDataSetChanged. The
        // federation label is hidden once the adapter reports zero items.
        identityAdapter?.notifyItemRemoved(adapterPosition)
        identityAdapter?.notifyItemRangeChanged(adapterPosition, federatedAccountTotalList.size)
        identityAdapter?.notifyDataSetChanged()
        if (identityAdapter?.itemCount == 0) {
            findViewById<TextView>(R.id.federation_label).visibility = View.GONE
            // Notify the saved account change status
            RackspaceCloudApplication().isFederationAccountCountZero()
        }
        /*show login form screen when there are no accounts*/
        if ((mCloudAdapter?.itemCount ?: 0) == 0 && (mDedicatedAdapter?.itemCount ?: 0) == 0 && (federationAdapter?.itemCount ?: 0) == 0) {
            showLoginFormSection()
            setupLoginForm()
            // Notify the saved account change status
            RackspaceCloudApplication().isFederationAccountCountZero()
        }
    }

    private fun reportLoginEvents() {
        // A manual login also logs "Account Added" when the save-credentials preference is on at
        // the moment of success.
        if (isSavedAccountLogin) {
            Analytics.logEvent(application, "Login.Saved Account Login Success")
        } else {
            Analytics.logEvent(application, "Login.Manual Login Success")
            if (mPresenter.isSaveCredentialsEnabled()) {
                Analytics.logEvent(application, "Login.Account Added")
            }
        }
    }

    private fun resetLoginFields() {
        // The form is cleared before leaving the screen, so returning shows empty fields and a
        // disabled login button.
        findViewById<EditText>(R.id.username_et).setText(null)
        findViewById<EditText>(R.id.username_et).requestFocus()
        findViewById<EditText>(R.id.password_et).setText(null)
        findViewById<Button>(R.id.login_btn).isEnabled = false
    }

    private fun setLayoutManager(accountsView: RecyclerView) {
        // Vertical list that starts at the top, with a divider between rows.
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        layoutManager.scrollToPosition(0)
        accountsView.addItemDecoration(DividerItemDecoration(accountsView.context,
            layoutManager.orientation))
        accountsView.layoutManager = layoutManager
    }

    private fun setupLoginForm() {
        // User login setup
        findViewById<CheckBox>(R.id.save_user_credentials_cb).isChecked = mPresenter.isSaveCredentialsEnabled()
        findViewById<CheckBox>(R.id.save_user_credentials_cb).setOnCheckedChangeListener { _, isChecked -> mPresenter.updateSaveCredentialsPref(isChecked) }

        // Disable login btn until user enters required fields
        findViewById<EditText>(R.id.username_et).addTextChangedListener(getOnTextChangeListener())
        findViewById<EditText>(R.id.password_et).addTextChangedListener(getOnTextChangeListener())
        findViewById<EditText>(R.id.password_et).transformationMethod = PasswordTransformationMethod()


        // The progress dialog opens before validation and closes again if the fields are invalid.
        // An email-style username goes through showEmailLoginDialog, which either calls
        // attemptLogin or closes the progress dialog.
        findViewById<Button>(R.id.login_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showProgressDialog()
                hideKeyboard(currentFocus)
                if (validateLoginFields()) {
                    if (mPresenter.isEmailUsedForUsername(findViewById<EditText>(R.id.username_et).text.toString())) {
                        showEmailLoginDialog()
                    } else {
                        attemptLogin()
                    }
                } else {
                    hideProgressDialog()
                }
            }
        })
    }

    private fun setupLoginFormChangePassword() {
        // Reuses the login button to submit a password change with username_et, the current
        // password and new_password_et. Cancel switches the form back to normal login.
        findViewById<Button>(R.id.login_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                doChangePassword(findViewById<EditText>(R.id.username_et).text.toString(),
                    findViewById<EditText>(R.id.password_et).text.toString(),
                    findViewById<EditText>(R.id.new_password_et).text.toString())
            }
        })

        findViewById<Button>(R.id.login_cancel_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideLoginFormChangePasswordSection()
            }
        })
    }

    /**
     * Sets up RecyclerView and checks for saved accounts. The First recyclerview appears if cloud account/s are found. The second one
     * appears if dedicated accounts are found.
     */
    private fun setupSavedAccountsList() {
        // The presenter's results are cast to ArrayList because the adapters and their presenters
        // edit the lists in place when rows are removed.
        val savedCloudAccounts = mPresenter.getSavedCloudAccounts() as ArrayList<Account>
        val savedDedicatedAccounts = mPresenter.getSavedDedicatedAccounts() as ArrayList<Account>
        // Created before any adapter because getAdapter asserts it is non-null.
        mHandler = Handler()
        if (isFederated) {
            federatedAccountTotalList = ArrayList()
            // Each federation entry is cast to String. The resulting list feeds the identity
            // adapter that swipe removal acts on.
            for (account in mApplication!!.getFederationAccount())
                federatedAccountTotalList.add(account as String)
            val identityAccountsView = findViewById<RecyclerView>(R.id.saved_accounts_federation_list)
            federationAdapter = getIdentityAdapter(federatedAccountTotalList)
            val itemTouchHelper = getListItemListener(federationAdapter!!)
            itemTouchHelper.attachToRecyclerView(identityAccountsView)
            setLayoutManager(identityAccountsView)
            identityAccountsView.adapter = federationAdapter
        } else findViewById<TextView>(R.id.federation_label).visibility = View.GONE

        // An adapter is built only for a non-empty list. Otherwise the list's label is hidden and
        // its adapter field stays null.
        if (savedCloudAccounts.size > 0) {
            val cloudAccountsView = findViewById<RecyclerView>(R.id.saved_accounts_cloud_list)
            mCloudAdapter = getAdapter(savedCloudAccounts, "CLOUD")

            val itemTouchHelper = getListItemTouchHelper(mCloudAdapter as SavedAccountsListAdapter)
            itemTouchHelper.attachToRecyclerView(cloudAccountsView)
            setLayoutManager(cloudAccountsView)
            cloudAccountsView.adapter = mCloudAdapter
        } else {
            hideAccountsLabels("CLOUD")
        }

        if (savedDedicatedAccounts.size > 0) {
            val dedicatedAccountsView = findViewById<RecyclerView>(R.id.saved_accounts_dedicated_list)
            mDedicatedAdapter = getAdapter(savedDedicatedAccounts, "DEDICATED")
            val itemTouchHelper = getListItemTouchHelper(mDedicatedAdapter as SavedAccountsListAdapter)
            itemTouchHelper.attachToRecyclerView(dedicatedAccountsView)
            setLayoutManager(dedicatedAccountsView)
            dedicatedAccountsView.adapter = mDedicatedAdapter
        } else {
            hideAccountsLabels("DEDICATED")
        }

        // Opens the form with a cancel button, and cancel returns to the saved list. The adapters
        // are not touched either way.
        findViewById<Button>(R.id.toggle_login_view_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showLoginFormSection()
                setupLoginForm()
                findViewById<Button>(R.id.login_cancel_btn).visibility = View.VISIBLE
            }
        })
        findViewById<Button>(R.id.login_cancel_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSavedAccountsSection()
            }
        })
    }

    private fun showDialog(dBuilder: AlertDialog.Builder) {
        val dialog = dBuilder.create()
        // create() has already run, so the dialog window exists here.
        dialog.window!!.setBackgroundDrawableResource(R.color.theme_white_statusBarBlack)
        dialog.show()
    }

    /**
     * show a prompt dialog when user swipe to delete MFA enabled account in the Saved account section
     */
    private fun showDialogToDisableMFA(account: Account, mAdapter: SavedAccountsListAdapter, adapterPosition: Int) {
        val mDialogBuilder = AlertDialog.Builder(this)
        mDialogBuilder.setTitle(darkModeTitleMessageColor(R.string.login_multifactor_saved_account_remove_dialog_header_txt, R.color.primaryTextColor))
        mDialogBuilder.setMessage(darkModeTitleMessageColor(R.string.login_multifactor_saved_account_remove_dialog_txt, R.color.black_gray))
        // The dialog cannot be dismissed by tapping outside. Only the positive button removes the
        // account; the negative button just closes it.
        mDialogBuilder.setCancelable(false)
        mDialogBuilder.setPositiveButton(resources.getText(R.string.login_multifactor_saved_account_remove_btn_txt).toString()) { di, _ ->
            di.dismiss()
            removeSavedAccount(account, mAdapter, adapterPosition)
        }
        mDialogBuilder.setNegativeButton(resources.getText(R.string.global_dialog_cancel_btn_txt)) { di, _ -> di.dismiss() }

        showDialog(mDialogBuilder)
    }

    private fun showLoginFormChangePasswordSection() {
        findViewById<TextView>(R.id.password_expired_tv).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.layout_new_password).visibility = View.VISIBLE
        findViewById<Button>(R.id.login_btn).text = getString(R.string.login_change_pwd_confirm_btn_txt)
        findViewById<Button>(R.id.login_cancel_btn).visibility = View.VISIBLE
    }

    private fun showLoginFormSection() {
        findViewById<ScrollView>(R.id.content_loginForm).visibility = View.VISIBLE
        findViewById<ScrollView>(R.id.content_savedAccountsList).visibility = View.GONE
    }

    private fun showMFADialog(bundle: Bundle) {
        // Reads the session id, multi-factor type and real password from the failure bundle. The
        // type is stored on mMultiFactorData so that resendMultiFactorCode can pick its toast
        // text.
        val sessionId = bundle.getString("sessionId")
        val multiFactorType = bundle.getString("multiFactorType")
        mActualPwd = bundle.getString("PASSWORD")
        mMultiFactorData!!.mMultiFactorType = multiFactorType
        val mDialog = MultiFactorLoginDialog()
        if (mMultiFactorData != null) {
            mDialog.setCallbackData(this, sessionId!!, mMultiFactorData!!)
            mDialog.show(fragmentManager, "DIALOG")
        }
    }

    private fun showSavedAccountsSection() {
        findViewById<ScrollView>(R.id.content_savedAccountsList).visibility = View.VISIBLE
        findViewById<ScrollView>(R.id.content_loginForm).visibility = View.GONE
    }

    /**
     * Enable / Disable LoginBtn if EditText fields are not empty.
     */
    private fun validateLoginBtn() {
        // The button is enabled with white text only when both fields are non-empty. Otherwise it
        // gets the greyed background and is disabled, and its text color is left unchanged.
        if (findViewById<EditText>(R.id.username_et).text.isNotEmpty() &&
            findViewById<EditText>(R.id.password_et).text.isNotEmpty()) {
            findViewById<Button>(R.id.login_btn).background = resources.getDrawable(R.drawable.bg_login_btn)
            findViewById<Button>(R.id.login_btn).setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            findViewById<Button>(R.id.login_btn).isEnabled = true
        } else {
            findViewById<Button>(R.id.login_btn).background = resources.getDrawable(R.drawable.bg_login_btn_greyed)
            findViewById<Button>(R.id.login_btn).isEnabled = false
        }
    }

    /**
     * Checks the login fields with the presenter.
     * True if all fields are valid, false otherwise
     */
    private fun validateLoginFields(): Boolean {
        val username = findViewById<EditText>(R.id.username_et).text.toString()
        val password = findViewById<EditText>(R.id.password_et).text.toString()

        // The presenter decides validity from the raw username and password strings.
        return mPresenter.areLoginFieldsValid(username, password)
    }

    /**
     * Logs in again with the stored credentials so that a new multi-factor code is sent
     */
    fun resendMultiFactorCode() {
        // Does nothing until showMFADialog has set the multi-factor type. "OTP" picks the OTP
        // toast, and any other type picks the SMS toast.
        if (mMultiFactorData != null && mMultiFactorData!!.mMultiFactorType != null) {
            val textId = if (mMultiFactorData!!.mMultiFactorType == "OTP") {
                R.string.multi_factor_otp_resending_code
            } else {
                R.string.multi_factor_sms_resending_code
            }

            showToast(textId)
            // Resending means a fresh password login, identityType 1, with the stored username and
            // password, which leads the server to issue a new code.
            doUserLogin(mMultiFactorData!!.mUsername, mMultiFactorData!!.mPassword,
                mMultiFactorData!!.mDisplayName, 1, null)
        }
    }

    public fun showDecomissionPopup() {
        val builder = AlertDialog.Builder(/* context = */this)

        builder.setCancelable(/* cancelable = */true) // Allow dialog to be canceled.
        builder.setTitle(getString(R.string.decomissiontitle))
        builder.setMessage(getString(R.string.decomissionmessage))
        // The positive button has an empty handler, so it only closes the dialog.
        builder.setPositiveButton(/* textId = */android.R.string.yes) { _, _ -> }

        // Create and show the dialog to the user.
        builder.show()
    }

    override fun showDedicatedActivity() {
        // Logs the success event and releases the idling count, then clears the form. It starts
        // the dedicated screen with SINGLE_TOP and leaves this activity in place.
        reportLoginEvents()
        EspressoIdling.decrement()
        resetLoginFields()
        val intent = Intent(/* packageContext = */this,
            /* cls = */DedicatedActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(/* intent  = */intent)
        hideProgressDialog()
    }

    /**
     * Informs the user that their username appears to be an email address and confirms that is what
     * they want to use to login with.
     */
    override fun showEmailLoginDialog() {
        Analytics.logEvent(application, "Login.Email Username")
        // Not cancelable from outside. Continue calls attemptLogin, and Cancel closes the progress
        // dialog that the login button opened.
        val mDialogBuilder = AlertDialog.Builder(this)
        mDialogBuilder.setMessage(darkModeTitleMessageColor(R.string.login_email_username_alert_dialog_desc_txt, R.color.primaryTextColor))
        mDialogBuilder.setCancelable(false)
        mDialogBuilder.setPositiveButton(resources.getText(R.string.global_dialog_continue_btn_txt)) { di, _ ->
            di.dismiss()
            attemptLogin()
        }
        mDialogBuilder.setNegativeButton(resources.getText(R.string.global_dialog_cancel_btn_txt)) { di, _ ->
            di.dismiss()
            hideProgressDialog()
        }
        showDialog(mDialogBuilder)
    }

    override fun showLoginError(failureBundle: Any?, authType: Int?) {
        val mark = 3
        hideProgressDialog()
        EspressoIdling.decrement()
        val analyticsMap = HashMap<String, String>()

        // The presenter must pass a Bundle. getInt returns 0 for a missing "errorCode", which
        // falls into the else branch, "Incorrect Credentials".
        failureBundle as Bundle
        val errorCode = failureBundle.getInt("errorCode")
        when {
            // Code 3 counts as an expired passcode only for a pin login, authType 2. With authType
            // 1 the same code falls through to the else branch.
            authType != null && authType == 2 && errorCode == mark -> {
                analyticsMap["loginFailedReason"] = "MFA Passcode Expired"
                showToast(R.string.login_multifactor_saved_account_user_other_otp_code_error_txt, Toast.LENGTH_LONG)

            }
            errorCode == 6 -> {
                analyticsMap["loginFailedReason"] = "Account Locked"
                showToast(AuthenticatorClient.getErrorMessageId(errorCode))
            }
            errorCode == 7 -> {
                analyticsMap["loginFailedReason"] = "Password Expired"
                // During a saved-account login with the list visible, the account is marked
                // "changePassword" = "true". The adapter is refreshed by "userType": 2 refreshes
                // the dedicated list, any other value or null refreshes the cloud list. Otherwise
                // the form switches to change-password mode.
                if (isSavedAccountLogin && (findViewById<ScrollView>(R.id.content_savedAccountsList).visibility == View.VISIBLE)) {
                    mPresenter.setUserData(savedAccount, "changePassword", "true")
                    val identityType = mPresenter.getUserData(savedAccount, "userType")
                    if (identityType != null && identityType.toInt() == 2)
                        mDedicatedAdapter?.notifyDataSetChanged()
                    else
                        mCloudAdapter?.notifyDataSetChanged()
                } else {
                    showLoginFormChangePasswordSection()
                    setupLoginFormChangePassword()
                }
            }
            errorCode == 5 -> {
                analyticsMap["loginFailedReason"] = "MFA Required"
                showMFADialog(failureBundle)
            }
            else -> {
                analyticsMap["loginFailedReason"] = "Incorrect Credentials"
                showToast(AuthenticatorClient.getErrorMessageId(errorCode))
            }
        }

        // The event name depends on which login path started the attempt. The failure reason
        // chosen above is attached.
        if (isSavedAccountLogin) {
            Analytics.logEvent(application, "Login.Saved Account Login Failed", analyticsMap, false)

        } else {
            Analytics.logEvent(application, "Login.Manual Login Failed", analyticsMap, false)
        }
    }

    override fun showMainActivity() {
        // Same sequence as showDedicatedActivity, but it opens MainActivity.
        reportLoginEvents()
        EspressoIdling.decrement()
        resetLoginFields()

        val intent = Intent(/* packageContext = */this,
            /* cls = */MainActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(/* intent  = */intent)
        hideProgressDialog()
    }

    override fun showNoPasswordError() {
        showToast(R.string.fragment_authenticator_error_password_empty)
    }

    override fun showNoUsernameError() {
        showToast(R.string.fragment_authenticator_error_username_empty)
    }

    /**
     * Logs in with the multi-factor pin for the given session
     * @param pin the PIN for the MFA
     * @param sessionId the multi-factor session id
     * @param multiFactorData data of the pending multi-factor login
     */
    fun submitMultiFactorPin(pin: String, sessionId: String, multiFactorData: MultiFactorData?) {
        // The session id is sent as the username and the pin as the password, with identityType 2
        // and the real password from the multi-factor request. A null multiFactorData sends
        // nothing.
        if (multiFactorData != null) {
            doUserLogin(sessionId, pin, multiFactorData.mDisplayName,
                2, mActualPwd)
        }
    }

    /**
     * Credentials and state kept for a multi-factor login.
     */
    class MultiFactorData(var mUsername: String,
                          var mPassword: String,
                          var mDisplayName: String?,
                          var mAccountNumber: String?,
                          var mCurrentEotpPin: String?) {
        /**
         * Stays null until showMFADialog copies the type from the server's multi-factor request.
         */
        var mMultiFactorType: String? = null
    }

    private fun darkModeTitleMessageColor(message: Int, color: Int): SpannableString {
        // Colors the whole text of the string resource with one foreground color span.
        val s = SpannableString(resources.getText(message))
        s.setSpan(ForegroundColorSpan(resources.getColor(color)), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return s
    }

    /**
     * Intent extra keys for this screen. Only PARAM_SHOW_CANCEL, PARAM_SWITCH_LOGIN,
     * PARAM_ACCOUNT_KEY and PARAM_OTPPIN_KEY are read here.
     */
    companion object {
        val PARAM_CONFIRMCREDENTIALS = "confirmCredentials"
        val PARAM_AUTHTOKEN_TYPE = "authtokenType"
        val PARAM_USERNAME = "username"
        val PARAM_RELOGIN = "relogin"
        val PARAM_SHOW_CANCEL = "addlogin"
        val PARAM_SWITCH_LOGIN = "switchlogin"
        val PARAM_ACCOUNT_KEY = "account"
        val PARAM_OTPPIN_KEY = "otpPin"
    }
}
